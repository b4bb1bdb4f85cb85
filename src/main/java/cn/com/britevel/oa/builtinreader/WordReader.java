package cn.com.britevel.oa.builtinreader;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 把文档转换为 HTML 供 WebView 显示：docx 按段落，pptx 按幻灯片，xlsx 按工作表（表格），txt 原文；
 * 其他格式显示不支持的提示。结果写在 AplicationBaseConfig.BASE_WORD_FILE 下，returnPath 为其 file:// 地址。
 */
public class WordReader {
    /**
     * Assigned at the end of the constructor even when parsing failed, in which case the page it
     * points to holds only the failure message.
     */
    public String returnPath;

    public WordReader(String filePath) {
        File source = new File(filePath);
        // Matching runs on the lowercased name, so REPORT.DOCX takes the docx branch.
        String name = source.getName().toLowerCase();
        StringBuilder body = new StringBuilder();
        try {
            if (name.endsWith(".docx")) {
                // Each archive is closed in a finally block, so it is released even when parsing
                // throws; the exception still reaches the outer catch.
                ZipFile zip = new ZipFile(source);
                try {
                    // All docx body text lives in one entry, where w:p ends a paragraph and w:t
                    // holds its text runs.
                    appendParagraphs(body, readParagraphs(zip, "word/document.xml", "w:p", "w:t"));
                } finally {
                    zip.close();
                }
            } else if (name.endsWith(".pptx")) {
                ZipFile zip = new ZipFile(source);
                try {
                    // Slides come back in numeric order, so slide10.xml follows slide9.xml rather
                    // than slide1.xml as a plain string sort would place it.
                    for (String slide : numberedEntries(zip, "ppt/slides/slide(\\d+)\\.xml")) {
                        body.append("<div class=\"slide\">");
                        // Each slide gets its own div, so the slide style draws a separator line
                        // under every slide.
                        appendParagraphs(body, readParagraphs(zip, slide, "a:p", "a:t"));
                        body.append("</div>");
                    }
                } finally {
                    zip.close();
                }
            } else if (name.endsWith(".xlsx")) {
                ZipFile zip = new ZipFile(source);
                try {
                    // Each si element becomes one list entry, so entry k matches shared index k.
                    // The runs of a rich-text si are joined into one string. If the workbook has
                    // no sharedStrings.xml, the list is empty and shared cells render empty.
                    List<String> shared = readParagraphs(zip, "xl/sharedStrings.xml", "si", "t");
                    for (String sheet : numberedEntries(zip, "xl/worksheets/sheet(\\d+)\\.xml")) {
                        appendSheet(body, zip, sheet, shared);
                    }
                } finally {
                    zip.close();
                }
            } else if (name.endsWith(".txt")) {
                // The whole file is decoded as UTF-8 and escaped, so markup in the text shows
                // literally inside the pre block.
                body.append("<pre>").append(escape(readText(source))).append("</pre>");
            } else {
                body.append("<p>暂不支持预览该格式的文件</p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the builder drops whatever was appended before the failure, such as half a
            // table, so the page shows only the message.
            body.setLength(0);
            body.append("<p>文件解析失败</p>");
        }
        // Runs after the try/catch, so a page is written for supported, unsupported and failed
        // files alike.
        returnPath = writeHtml(source, body.toString());
    }

    /** 各段落的文字：paragraphTag 结束一段，textTag 内的文字属于当前段 */
    private static List<String> readParagraphs(ZipFile zip, String entryName, String paragraphTag, String textTag) throws Exception {
        List<String> paragraphs = new ArrayList<>();
        ZipEntry entry = zip.getEntry(entryName);
        // A missing entry yields an empty list instead of an error, which is what lets a workbook
        // without shared strings still render.
        if (entry == null) {
            return paragraphs;
        }
        XmlPullParser parser = Xml.newPullParser();
        InputStream in = zip.getInputStream(entry);
        parser.setInput(in, "UTF-8");
        StringBuilder current = new StringBuilder();
        boolean inText = false;
        // Text is collected only between the start and end of textTag; text anywhere else inside a
        // paragraph is skipped. A paragraph is emitted at its end tag even if it gathered nothing,
        // so empty paragraphs appear as empty strings.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && textTag.equals(parser.getName())) {
                inText = true;
            } else if (type == XmlPullParser.TEXT && inText) {
                current.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG) {
                if (textTag.equals(parser.getName())) {
                    inText = false;
                } else if (paragraphTag.equals(parser.getName())) {
                    // Several text runs in one paragraph are joined with no separator, for example
                    // runs "Hel" and "lo" give "Hello". The builder is then reset for the next
                    // paragraph.
                    paragraphs.add(current.toString());
                    current.setLength(0);
                }
            }
        }
        in.close();
        return paragraphs;
    }

    /** 工作表：行为 row，单元格 c 的值 v；t="s" 时为共享字符串序号 */
    private static void appendSheet(StringBuilder body, ZipFile zip, String entryName, List<String> shared) throws Exception {
        // entryName must name an existing entry; the constructor passes only names returned by
        // numberedEntries.
        XmlPullParser parser = Xml.newPullParser();
        InputStream in = zip.getInputStream(zip.getEntry(entryName));
        parser.setInput(in, "UTF-8");
        body.append("<table border=\"1\">");
        // sharedCell is set at each c start tag and holds until the next one. inValue marks text
        // inside a v element or an inline t element.
        boolean sharedCell = false, inValue = false;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // getName returns null for text events; the literal-first equals calls below accept
            // that without throwing.
            String tag = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                if ("row".equals(tag)) {
                    body.append("<tr>");
                } else if ("c".equals(tag)) {
                    // With t="s", the cell text is an index, for example <v>3</v> shows
                    // shared.get(3). Any other cell shows its v or t text exactly as stored.
                    sharedCell = "s".equals(parser.getAttributeValue(null, "t"));
                    body.append("<td>");
                } else if ("v".equals(tag) || "t".equals(tag)) {
                    inValue = true;
                }
            } else if (type == XmlPullParser.TEXT && inValue) {
                String value = parser.getText();
                if (sharedCell) {
                    // trim allows whitespace around the index. Non-numeric text throws
                    // NumberFormatException, which reaches the constructor's catch and turns the
                    // whole page into the failure message. An index at or past the list size gives
                    // an empty cell.
                    int index = Integer.parseInt(value.trim());
                    value = index < shared.size() ? shared.get(index) : "";
                }
                body.append(escape(value));
            } else if (type == XmlPullParser.END_TAG) {
                if ("row".equals(tag)) {
                    body.append("</tr>");
                } else if ("c".equals(tag)) {
                    body.append("</td>");
                } else if ("v".equals(tag) || "t".equals(tag)) {
                    inValue = false;
                }
            }
        }
        body.append("</table>");
        in.close();
    }

    /** 名称匹配 pattern 的压缩包条目，按其中的序号排序 */
    private static List<String> numberedEntries(ZipFile zip, String pattern) {
        // Keying by the parsed number sorts entries numerically, and keeps only one name per
        // number.
        TreeMap<Integer, String> entries = new TreeMap<>();
        Pattern p = Pattern.compile(pattern);
        for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            String name = e.nextElement().getName();
            Matcher m = p.matcher(name);
            // matches() must cover the whole name, so an entry such as
            // ppt/slides/_rels/slide1.xml.rels is not picked up.
            if (m.matches()) {
                // A digit run too long for an int throws NumberFormatException, which ends in the
                // constructor's failure message.
                entries.put(Integer.parseInt(m.group(1)), name);
            }
        }
        return new ArrayList<>(entries.values());
    }

    private static void appendParagraphs(StringBuilder body, List<String> paragraphs) {
        for (String paragraph : paragraphs) {
            // Every paragraph, even an empty one, becomes its own escaped p element.
            body.append("<p>").append(escape(paragraph)).append("</p>");
        }
    }

    private static String readText(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        // The buffer is sized from file.length() before reading; the loop repeats because read may
        // return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        int off = 0;
        while (off < data.length) {
            int n = in.read(data, off, data.length - off);
            // If the stream ends early, only the off bytes actually read are decoded below.
            if (n < 0) {
                break;
            }
            off += n;
        }
        in.close();
        return new String(data, 0, off, "UTF-8");
    }

    private static String escape(String text) {
        // & is replaced first so the & inside the added &lt; and &gt; is not escaped again. Output
        // is placed only in element text, where quotes need no escaping.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String writeHtml(File source, String body) {
        // Uses AplicationBaseConfig.BASE_WORD_FILE, or the source file's own directory when that
        // value is null or empty.
        File dir = new File(TextUtils.isEmpty(AplicationBaseConfig.BASE_WORD_FILE)
                ? source.getParent() : AplicationBaseConfig.BASE_WORD_FILE);
        dir.mkdirs();
        // The page name is the source name plus .html, for example report.docx becomes
        // report.docx.html, so converting the same file again overwrites the earlier page.
        File html = new File(dir, source.getName() + ".html");
        Writer writer = null;
        try {
            // The writer uses UTF-8 to match the charset declared in the meta tag.
            writer = new OutputStreamWriter(new FileOutputStream(html), "UTF-8");
            writer.write("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<style>.slide{border-bottom:1px solid #ccc;padding:8px 0}</style></head><body>" + body + "</body></html>");
        } catch (Exception e) {
            // A write failure is only logged, and the path below is still built and returned.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "file://" + html.getAbsolutePath();
    }
}
