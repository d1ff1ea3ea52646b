/*
 * Builds an SVG document string from a list of strokes. Each stroke's encoded point string is
 * converted by toPathData into move and line commands and written as one unfilled path element,
 * with the paint's stroke width and the brush colour. All path elements sit inside an svg root
 * sized to the given width and height. The finished text is logged, and the elapsed time is logged
 * as well, before it is returned.
 */
package app.drawing;

import android.util.Log;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import shape.PointStroke;
import shape.Stroke;
import logging.Logger;

public class SvgExporter {

    private static SvgExporter instance;
    private Document document;
    /**
     * Scratch string that toPathData rebuilds and returns on each call.
     */
    private String pathData = "";

    private String svgTag = "svg";
    private String pathTag = "path";

    /**
     * If the parser factory throws, the error is only logged and document stays null.
     */
    private SvgExporter() {
        try {
            document
                    = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        } catch (ParserConfigurationException e) {
            Log.e("SVGUtils", e.toString());
        }
    }

    public static SvgExporter getInstance() {
        if (instance == null) {
            instance = new SvgExporter();
        }
        return instance;
    }

    /**
     * Strokes are split on "]", points on "|", and coordinates on ",". Every point needs at least
     * two fields. "1,2|3,4|5,6" becomes "M 1 2 L 3 4 L 5 6 ", and a single-point stroke yields
     * only its "M". The shared pathData field is reset on every call.
     */
    private String toPathData(String points) {
        String[] strokes = points.split("]");
        pathData = "";
        for (int i = 0; i < strokes.length; i++) {
            String[] pointsArr = strokes[i].split("\\|");
            for (int j = 0; j < pointsArr.length; j++) {
                String[] point = pointsArr[j].split(",");
                if (j == 0) {
                    // Only the first two comma fields of a point are read, and any further fields
                    // are ignored.
                    pathData += "M " + point[0] + " " + point[1] + " ";
                } else {
                    pathData += "L " + point[0] + " " + point[1] + " ";
                }
            }
        }
        return pathData;
    }

    /**
     * 导出SVG文件
     */
    public String exportSvg(List<Stroke> paths, int width, int height) {
        long startTime = System.currentTimeMillis();
        StringBuilder pathSb = new StringBuilder();
        // An empty stroke list still produces a complete document holding only this header and the
        // closing tag.
        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + width+ "\" height=\"" + height+ "\">";
        pathSb.append(header);

        int size = paths.size();

        for (int i = 0; i < size; i++) {
            pathSb.append("<path d=\"");
            Stroke stroke = paths.get(i);
            // 画笔属性
            PointStroke strokeItem = (PointStroke) stroke;
            float strokeWidth = stroke.getPaint().getStrokeWidth();
            // 路径信息
            String d = strokeItem.getPoints();
            pathSb.append(toPathData(d));
            pathSb.append("\"");
            // The width comes from the paint and the colour from the brush; both are written as
            // their plain string forms.
            pathSb.append(" stroke-width=\"" + strokeWidth +"\""); //线条宽度
            pathSb.append(" fill=\"none\""); //不闭合
            pathSb.append(" stroke=\"" + strokeItem.getBrush().getColor() + "\""); //线条颜色
            pathSb.append("/>");
        }
        pathSb.append("</svg>");
        Logger.log(pathSb.toString());

        // The measured time covers building the string and logging it.
        long time = System.currentTimeMillis()- startTime;
        Log.d("mira", "cost time save svg file: " + time);
        return pathSb.toString();
    }
}
