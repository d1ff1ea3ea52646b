package tool;

import com.jalrotro.kapollo.R;

/**
 * The drawing board's pen colours: a colour resource for the paint and the same colour as an
 * SVG colour string for the export.
 */
public enum PenColor {
    RED(R.color.pen_red, "#FF0000"),
    GREEN(R.color.pen_green, "#00FF00"),
    BLUE(R.color.pen_blue, "#0000FF"),
    YELLOW(R.color.pen_yellow, "#FFFF00");

    private final int colorResId;
    private final String color;

    PenColor(int colorResId, String color) {
        this.colorResId = colorResId;
        this.color = color;
    }

    public int getColorResId() {
        return colorResId;
    }

    public String getColor() {
        return color;
    }
}
