package com.jalrotro.kommander.model;

import com.jalrotro.kommander.widget.zk.SmartLineView;

import java.util.List;

import app.helper.JsonUtils;

/**
 * One receiving card of a sender-card device, as reported in a feature parameter's content:
 * {"card_list":[[card, ...], ...]}, one inner list per output port of the sender card.
 */
public class JalrotroCard {
    private int column;
    private int row;
    private int cardId;
    private int width;
    private int height;
    private int x;
    private int y;
    private int brightness;
    private int contrast;
    private float temperature;
    private float voltage;

    public static class card_list {
        public List<List<JalrotroCard>> card_list;
    }

    /**
     * Adds a box for every card of json to out (the port index as its group) and returns
     * {columns, rows}: the largest column and row of the cards.
     */
    public static int[] create(String json, List<SmartLineView.Box> out) {
        int columns = 0;
        int rows = 0;
        card_list list = JsonUtils.getGson().fromJson(json, card_list.class);
        if (list == null || list.card_list == null) {
            return new int[]{columns, rows};
        }
        for (int group = 0; group < list.card_list.size(); group++) {
            List<JalrotroCard> cards = list.card_list.get(group);
            if (cards == null) continue;
            for (JalrotroCard card : cards) {
                SmartLineView.Box box = new SmartLineView.Box(card.column, card.row, group, card.cardId, card.width, card.height, card.x, card.y);
                box.temperature = card.temperature;
                box.voltage = card.voltage;
                out.add(box);
                columns = Math.max(columns, card.column);
                rows = Math.max(rows, card.row);
            }
        }
        return new int[]{columns, rows};
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVoltage() {
        return voltage;
    }
}
