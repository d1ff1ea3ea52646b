/*
 * Holds one configured device command along with its connection settings, and turns the command
 * text into the bytes to send. With send type 0 the text is hex: whitespace is removed, and pro
 * fills placeholders in braces with zero-padded hex values, optionally byte-swapped, and a
 * checksum. str2Bytes then decodes pairs of digits. Any other send type treats the text as plain
 * characters, and pro1 fills its placeholders in decimal. The source and window helpers go through
 * the three-argument getCommandBytes, which reports any failure as null, while the no-argument
 * form may first take the send type from the device registry.
 */
package com.jalrotro.kommander.model;

import app.helper.DeviceRegistry;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resources.styleable.DisplayConfig;
import logging.Logger;

public class CommonCommand {

    private int cmdType;
    private String commandText;//发送的命令
    private String com; //串口号
    private int baudRate; //波特率
    private int comDataBits; //数据位
    private int comParity; //校验位
    private int comStopBit;//停止位
    private String address; //IP地址
    private String devGuid; //设备guid
    private int port; //端口号
    private String guid;
    private int connectionType; //连接类型
    /**
     * Zero selects hex mode in both getCommandBytes methods, and any other value sends the text as
     * characters. The no-argument getCommandBytes may overwrite this from the device registry.
     */
    private int commandSendType;//发送指令类型
    private String name;
    private int delayTime;//命令延迟时间

    /**
     * Fills each {TAG:...} placeholder in a hex template; split[1] is the field width in bytes, so
     * each value is padded or cut to twice that many digits. A tag not listed in the switch never
     * calls appendReplacement, so its text is copied unchanged by the next append or by
     * appendTail.
     */
    public static String pro(String template, String inputId, String outputId, int volume) {
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group(1);
            String[] split = group.split(":");
            // lower-case placeholders swap the byte order of the value
            boolean reserved = false;
            // Each lower-case case only sets reserved and falls through to its upper-case twin, so
            // {volume:2:...} and {VOLUME:2:...} compute the same value and differ only in byte
            // order.
            switch (split[0]) {
                case "verify":
                    reserved = true;
                // Layout is VERIFY:width:_:start:end, where split[2] is not read. It sums the
                // bytes from start (inclusive) to end (exclusive), counted from the beginning of
                // the hex text built so far, so the range must lie before this placeholder. An
                // index past the text throws, which the three-argument getCommandBytes turns into
                // null.
                case "VERIFY": {
                    int sum = 0;
                    // The sum runs over a copy that also holds the literal hex between the
                    // previous placeholder and this one, which result alone lacks. The placeholder
                    // itself is replaced by nothing there, and the copy then becomes result.
                    StringBuffer desc = new StringBuffer(result);
                    matcher.appendReplacement(desc, "");
                    char[] chars = desc.toString().toCharArray();
                    for (int i = Integer.parseInt(split[3]); i < Integer.parseInt(split[4]); i += 1) {
                        int i1 = i * 2;
                        // Bytes are signed, so FF adds -1. For example, bytes 01 02 FF sum to 2,
                        // which is written as 02 for width 1. A negative sum gives eight hex
                        // digits, and padHexString keeps only the lowest width bytes.
                        byte b = (byte) ((Character.digit(chars[i1], 16) << 4)
                                | Character.digit(chars[i1 + 1], 16));
                        sum += b;
                    }
                    desc.append(padHexString(Integer.toHexString(sum), reserved, Integer.parseInt(split[1]) * 2));
                    result = desc;
                    continue;
                }
                case "audio_in_id":
                    reserved = true;
                case "AUDIO_IN_ID":
                    // The id is parsed as decimal and written as hex, so input 12 with width 1
                    // gives 0c. A non-numeric id throws NumberFormatException.
                    String inHex = Integer.toHexString(Integer.parseInt(inputId));
                    matcher.appendReplacement(result, padHexString(inHex, reserved, Integer.parseInt(split[1]) * 2));
                    continue;
                case "audio_out_id":
                    reserved = true;
                case "AUDIO_OUT_ID":
                    String outHex = Integer.toHexString(Integer.parseInt(outputId));
                    matcher.appendReplacement(result, padHexString(outHex, reserved, Integer.parseInt(split[1]) * 2));
                    continue;
                case "volume":
                    reserved = true;
                case "VOLUME": {
                    int min = Integer.parseInt(split[2]);
                    int max = Integer.parseInt(split[3]);
                    // Maps volume, taken as thousandths, linearly onto min..max with integer
                    // division. For example, min 0, max 100 and volume 500 give 50, which is
                    // written as 32 for width 1.
                    int tmp = min + (max - min) * volume / 1000;
                    String tmpStr = Integer.toHexString(tmp);
                    matcher.appendReplacement(result, padHexString(tmpStr, reserved, Integer.parseInt(split[1]) * 2));
                    continue;
                }
            }
        }
        // Appends whatever follows the last replaced placeholder, or the whole template when
        // nothing was replaced.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Fits hex digits to exactly length characters. Shorter input is left-padded with zeros, so
     * 1a3 at length 4 gives 01a3, and longer input keeps its last digits, so ffffff9c at length 2
     * gives 9c. With cut set, the loop swaps digit pairs from both ends, reversing the byte order:
     * 12345678 becomes 78563412, and at length 2 nothing moves.
     */
    private static String padHexString(String str, boolean cut, int length) {
        char[] S = str.toCharArray();
        char[] P = new char[length];
        Arrays.fill(P, '0');
        if (length < S.length) {
            // 截取
            System.arraycopy(S, S.length - length, P, 0, length);
        } else {
            System.arraycopy(S, 0, P, length - S.length, S.length);
        }
        if (cut) {
            for (int i = 1; i < length / 2; i += 2) {
                char t = P[i - 1];
                P[i - 1] = P[length - 1 - i];
                P[length - 1 - i] = t;
                t = P[i];
                P[i] = P[length - i];
                P[length - i] = t;
            }
        }
        return new String(P);
    }

    /**
     * Text-mode counterpart of pro. Tags match case-insensitively, ids are inserted as given, and
     * volume uses VOLUME:min:max with no width field, written in decimal. For example,
     * {volume:0:100} with volume 250 becomes 25. Unknown tags stay unchanged, as in pro.
     */
    public static String pro1(String template, String input, String output, int volume) {
        Logger.log(template);
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group(1);
            String[] split = group.split(":");
            switch (split[0].toLowerCase()) {
                case "audio_in_id":
                    matcher.appendReplacement(result, input);
                    break;
                case "audio_out_id":
                    matcher.appendReplacement(result, output);
                    break;
                case "volume":
                    int min = Integer.parseInt(split[1]);
                    int max = Integer.parseInt(split[2]);
                    int tmp = min + (max - min) * volume / 1000;
                    matcher.appendReplacement(result, Integer.toString(tmp));
                    break;
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Checks that the string holds only hex digits before checking for even length, so each error
     * message matches its own case. An empty string passes both checks and yields an empty array.
     * Each pair of digits becomes one byte, high digit first, so a1 gives 0xA1.
     */
    private static byte[] str2Bytes(String str) {
        if (!str.matches("^[0-9a-fA-F]*$")) {
            throw new KommanderError(MyApp.getContext().getString(R.string.error_invalid_hex_cmd1));
        }
        char[] chars = str.toCharArray();
        if (chars.length % 2 != 0) {
            throw new KommanderError(MyApp.getContext().getString(R.string.error_invalid_hex_cmd2));
        }
        byte[] bytes = new byte[chars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int i1 = i * 2;
            bytes[i] = (byte) ((Character.digit(chars[i1], 16) << 4) + Character.digit(chars[i1 + 1], 16));
        }
        return bytes;
    }

    public String getAddress() {
        return address;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getCmdType() {
        return cmdType;
    }

    public String getCom() {
        return com;
    }

    public int getComDataBits() {
        return comDataBits;
    }

    public int getComParity() {
        return comParity;
    }

    public int getComStopBit() {
        return comStopBit;
    }

    /**
     * Returns an empty array when there is no text, and placeholders are not filled here. When the
     * debug flag is set, the device's send type replaces the stored one, and a missing device
     * throws KommanderError. In hex mode, invalid digits also throw.
     */
    public byte[] getCommandBytes() {
        if (commandText == null) {
            return new byte[0];
        }
        if (DisplayConfig.debugEnabled) {
            KapolloDevice device = DeviceRegistry.getDevice(devGuid);
            if (device == null) {
                throw new KommanderError(MyApp.getContext().getString(R.string.error_device_not_config));
            } else {
                commandSendType = device.getSendType();
            }
        }
        if (commandSendType == 0) {
            // The stripped text is stored back into commandText, so later reads and calls see the
            // compacted form.
            commandText = commandText.replaceAll("\\s+", "");
            return str2Bytes(commandText);
        } else {
            // String.getBytes() uses the platform default charset.
            return commandText.getBytes();
        }
    }

    /**
     * Never consults the device registry. Any exception, whether from parsing, checksum indexing
     * or hex validation, is swallowed and returned as null, which callers must tell apart from the
     * empty array returned for missing text.
     */
    public byte[] getCommandBytes(String input, String output, int volume) {
        if (commandText == null) {
            return new byte[0];
        }
        try {
            if (commandSendType == 0) {
                // Stripping has to happen before pro, because the checksum range counts digit
                // pairs from the start of the text and spaces would shift them.
                commandText = commandText.replaceAll("\\s+", "");
                String format = pro(commandText, input, output, volume);
                return str2Bytes(format);
            } else {
                String format = pro1(commandText, input, output, volume);
                return format.getBytes();
            }
        } catch (Exception ignore) {
            return null;
        }
    }

    public int getCommandSendType() {
        return commandSendType;
    }

    public String getCommandText() {
        return commandText;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public byte[] getSourceCommandBytes(String audioInId, String windowId) {
        return getCommandBytes(audioInId, windowId, 0);
    }

    public byte[] getWindowCommandBytes(String audioOutId, int volume) {
        // Passes the literal string "null" as the input id. In hex mode a template with an
        // audio-in placeholder cannot parse it, so the result is null; in text mode the word null
        // itself is inserted.
        return getCommandBytes("null", audioOutId, volume);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public void setComDataBits(int comDataBits) {
        this.comDataBits = comDataBits;
    }

    public void setComParity(int comParity) {
        this.comParity = comParity;
    }

    public void setComStopBit(int comStopBit) {
        this.comStopBit = comStopBit;
    }

    public void setCommandSendType(int commandSendType) {
        this.commandSendType = commandSendType;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
