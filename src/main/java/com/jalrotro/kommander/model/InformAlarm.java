/*
 * Holds one alarm: sound and tip-icon indexes, device guid, parameter name, content and tip text.
 */
package com.jalrotro.kommander.model;

/**
 * One alarm of KapolloMsg_InformAlarm. Equal by value, so an alarm repeated in later pushes maps
 * to the same player and the same silenced entry.
 */
public class InformAlarm {
    private int alarmSoundIndex;
    private int tipIconIndex;
    private String devGuid;
    private String paramName;
    private String content;
    private String tip;

    public int getAlarmSoundIndex() {
        return alarmSoundIndex;
    }

    public int getTipIconIndex() {
        return tipIconIndex;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getParamName() {
        return paramName;
    }

    public String getContent() {
        return content;
    }

    public String getTip() {
        return tip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InformAlarm)) return false;
        InformAlarm other = (InformAlarm) o;
        // All six fields take part, and Objects.equals treats two null strings as equal, so two
        // alarms that differ only in their tip text are different alarms.
        return alarmSoundIndex == other.alarmSoundIndex
                && tipIconIndex == other.tipIconIndex
                && java.util.Objects.equals(devGuid, other.devGuid)
                && java.util.Objects.equals(paramName, other.paramName)
                && java.util.Objects.equals(content, other.content)
                && java.util.Objects.equals(tip, other.tip);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal alarms always share a hash and
        // the class works as a HashMap or HashSet key.
        return java.util.Objects.hash(alarmSoundIndex, tipIconIndex, devGuid, paramName, content, tip);
    }
}
