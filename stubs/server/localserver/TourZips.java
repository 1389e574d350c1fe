// Local stand-in for the app's servers: builds tour and ride zips from the sample content in stubs/server/tours.
package localserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.sqlite.JDBC;

/**
 * One folder per tour under stubs/server/tours (or the folder in system property localserver.tours):
 * tour.sql becomes &lt;name&gt;.sqlite, other files are copied, media named in the database are generated.
 */
final class TourZips {
    static final Set<String> RIDES = Set.of("route_a", "route_b");
    private static final String TILED = "castle_en";
    private static final Color STOP = new Color(0x1565C0), SUB_STOP = new Color(0x00838F), FLOOR = new Color(0x2E7D32),
            MARKER = new Color(0xC62828), CROSS = new Color(0x6A1B9A), TILE = new Color(0xE6E6D2);

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private TourZips() {
    }

    /** The zip of a tour or ride, or null when there is no sample content of that name. */
    static byte[] build(String name) throws IOException, SQLException {
        File src = new File(System.getProperty("localserver.tours", "stubs/server/tours"), name);
        File sql = new File(src, "tour.sql");
        if (!sql.isFile()) {
            return null;
        }
        Map<String, byte[]> files = new TreeMap<>();
        for (File f : src.listFiles()) {
            if (!f.equals(sql)) {
                files.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
        File db = File.createTempFile(name, ".sqlite");
        // The driver directly, not DriverManager: under Robolectric each sandbox loads its own driver class.
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + db, new Properties())) {
            c.createStatement().executeUpdate(new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8));
            int tone = 0;
            for (Map<String, String> room : rows(c, "SELECT * FROM rooms ORDER BY sequence", null)) {
                String dir = room.get("floorname") + "/";
                add(files, dir + room.get("audiopath"), audio(room.get("audiopath"), 330 + 55 * tone++));
                add(files, dir + room.get("imagepath"), () -> png(480, 320, 40, STOP, room.get("stopname")));
                add(files, dir + room.get("map"), () -> png(480, 320, 0, FLOOR, "Plan " + room.get("floornumber")));
                add(files, room.get("markerImgPath"), () -> png(48, 48, 48, MARKER, room.get("roomnumber")));
                for (String number : room.get("substops").split(",")) {
                    for (Map<String, String> sub : rows(c, "SELECT * FROM substops WHERE stopnumber=?", number)) {
                        String subDir = dir + room.get("roomnumber") + "/SubStops/";
                        add(files, subDir + sub.get("audiopath"), audio(sub.get("audiopath"), 880));
                        add(files, subDir + sub.get("imagepath"), () -> png(480, 320, 40, SUB_STOP, sub.get("stopname")));
                    }
                }
                for (int z = 17; name.equals(TILED) && z <= 18; z++) {
                    double lat = Math.toRadians(Double.parseDouble(room.get("lat")));
                    int x = (int) ((Double.parseDouble(room.get("lon")) + 180) / 360 * (1 << z));
                    int y = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << z));
                    String tile = z + "/" + x + "/" + y;
                    add(files, "tiles/" + tile + ".png", () -> png(256, 256, 0, TILE, tile));
                }
            }
            for (Map<String, String> point : rows(c, "SELECT * FROM crosspoints", null)) {
                add(files, point.get("markerImgPath"), () -> png(48, 48, 48, CROSS, "X" + point.get("ToSet")));
            }
        }
        files.put(name + ".sqlite", Files.readAllBytes(db.toPath()));
        db.delete();
        if (RIDES.contains(name)) {
            files.put(name + ".pdf", pdf("Hotels on " + name));
        }
        return zip(name, files);
    }

    private static List<Map<String, String>> rows(Connection c, String sql, String arg) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement s = c.prepareStatement(sql)) {
            if (arg != null) {
                s.setString(1, arg);
            }
            ResultSet r = s.executeQuery();
            ResultSetMetaData meta = r.getMetaData();
            while (r.next()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnName(i), r.getString(i) == null ? "" : r.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds a generated file unless the path names no file (empty column) or the file is there already. */
    private static void add(Map<String, byte[]> files, String path, Supplier<byte[]> content) {
        if (!path.isEmpty() && !path.endsWith("/") && !files.containsKey(path)) {
            files.put(path, content.get());
        }
    }

    /** Every directory entry goes before the files in it, as the app's unzip needs. */
    private static byte[] zip(String top, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            Set<String> dirs = new HashSet<>();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String path = top + "/" + file.getKey();
                for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1)) {
                    if (dirs.add(path.substring(0, i + 1))) {
                        zip.putNextEntry(new ZipEntry(path.substring(0, i + 1)));
                        zip.closeEntry();
                    }
                }
                zip.putNextEntry(new ZipEntry(path));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** One filled rounded rectangle (a circle when arc equals the size) with a centred label. */
    private static byte[] png(int w, int h, int arc, Color fill, String label) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(fill);
        g.fillRoundRect(0, 0, w, h, arc, arc);
        g.setColor(fill.getRed() + fill.getGreen() + fill.getBlue() > 450 ? Color.BLACK : Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(14, h / 10)));
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(label, (w - metrics.stringWidth(label)) / 2, (h + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A 1 s sine tone as 8 kHz 16-bit mono WAV; for a .mp4 name only an empty MP4 header (ftyp box), not playable. */
    private static Supplier<byte[]> audio(String path, double hertz) {
        if (path.endsWith(".mp4")) {
            return () -> ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII))
                    .putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII)).array();
        }
        return () -> {
            int rate = 8000;
            ByteBuffer b = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * rate);
            for (int i = 0; i < rate; i++) {
                b.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
            }
            return b.array();
        };
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 30 90 Td (" + text + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
