// Server stand-in for the pictures the list items name on cdn.example (plain placeholders).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The image host of the list items: every cdn.example/img/, /logo/ or /splash/ picture the data files name, and
 * every /avatar/ picture the comment answers name, is served as a plain placeholder, one solid colour taken from its
 * name, so cards, pages, avatars and the splash show a loaded image.
 * Splash materials go out as application/octet-stream: the SDK's FileDownloadNetwork casts URL.getContent() to an
 * InputStream, and on the JVM that runs the tests an image/* type would make it an ImageProducer.
 */
class ImageEndpoints {

    private static final Pattern IMAGE = Pattern.compile("http://cdn\\.example(/(?:img|logo|splash)/[A-Za-z0-9_./-]+)");

    static void register(Store store) {
        register(store.dir());
    }

    private static void register(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                register(f);
            } else if (f.getName().endsWith(".json")) {
                try {
                    Matcher m = IMAGE.matcher(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandInServer.UTF8));
                    while (m.find()) {
                        serve(m.group(1));
                    }
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Serves cdn.example + path as a placeholder; the comment answers call it for each avatar they name. */
    static void serve(final String path) {
        StandInServer.route("cdn.example", path, new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return new StandInServer.Response(200, path.startsWith("/splash/") ? "application/octet-stream" : "image/png",
                        placeholder(path));
            }
        });
    }

    private static byte[] placeholder(String name) throws java.io.IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
