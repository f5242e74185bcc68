// Stand-in for JClass PageLayout (com.klg.jclass.page): reads JCPAGETEMPLATE XML (PAGE with
// LOCATION/SIZE, FRAMEs with LOCATION/SIZE, FLOWFRAME, FLOWPAGE; UNIT inches/points/cm) into
// page templates.
package com.klg.jclass.page;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JCPageTemplate {

    private JCPageTemplate() {
    }

    /** Returns the templates (JCPage) of the document read from the reader. */
    public static List loadTemplates(Reader reader) throws IOException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the DTD named in the DOCTYPE is not needed to read the template
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element root = builder.parse(new InputSource(reader)).getDocumentElement();
            List<JCPage> templates = new ArrayList<>();
            NodeList pages = root.getElementsByTagName("PAGE");
            for (int i = 0; i < pages.getLength(); i++)
                templates.add(readPage((Element) pages.item(i)));
            return templates;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad page template: " + e, e);
        }
    }

    private static JCPage readPage(Element pageElement) {
        JCUnit unit = JCUnit.forName(pageElement.getAttribute("UNIT"));
        double[] size = readBox(pageElement, unit);
        if ("landscape".equalsIgnoreCase(pageElement.getAttribute("ORIENTATION")) && size[3] > size[2]) {
            double w = size[2];
            size[2] = size[3];
            size[3] = w;
        }
        JCPage page = new JCPage(pageElement.getAttribute("NAME"), new Rectangle2D.Double(0, 0, size[2], size[3]));
        for (Node n = pageElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if (e.getTagName().equals("FRAME")) {
                JCUnit frameUnit = e.hasAttribute("UNIT") ? JCUnit.forName(e.getAttribute("UNIT")) : unit;
                double[] box = readBox(e, frameUnit);
                String name = e.getAttribute("NAME");
                page.frames.put(name, new JCFrame(name, box[0], box[1], box[2], box[3]));
            } else if (e.getTagName().equals("FLOWFRAME")) {
                page.flowFrameName = e.getAttribute("NAME");
            } else if (e.getTagName().equals("FLOWPAGE")) {
                page.flowPageName = e.getAttribute("NAME");
            }
        }
        return page;
    }

    /** x, y, width, height in points from the element's LOCATION and SIZE children. */
    private static double[] readBox(Element e, JCUnit unit) {
        double[] box = new double[4];
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            if (c.getTagName().equals("LOCATION")) {
                box[0] = number(c, "X") * unit.pointsPerUnit;
                box[1] = number(c, "Y") * unit.pointsPerUnit;
            } else if (c.getTagName().equals("SIZE")) {
                box[2] = number(c, "WIDTH") * unit.pointsPerUnit;
                box[3] = number(c, "HEIGHT") * unit.pointsPerUnit;
            }
        }
        return box;
    }

    private static double number(Element e, String attribute) {
        String value = e.getAttribute(attribute);
        return value.length() == 0 ? 0 : Double.parseDouble(value);
    }
}
