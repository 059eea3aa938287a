/// Replacement for the sound-pack server that dota2SoundboardActivity's url names, which can't be had here.
/// Serves a folder on 127.0.0.1 under /android/DotA2/, each sub-folder one hero's pack:
/// files.txt lists the heroes, Hero/Hero.zip zips that hero's files and Hero/Hero.md5 is that zip's checksum.
package soundpacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class soundPackServer {
	static final String BASE_PATH = "/android/DotA2/";
	/// Fixed entry time, so that a pack's zip is the same byte for byte on every request
	static final long ENTRY_TIME = 1356998400000L;

	final File folder;
	final HttpServer server;

	/// Serves folder on 127.0.0.1 at port (0 for a free one)
	public soundPackServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH, this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		/// The app asks some paths with a doubled slash
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(BASE_PATH.length());
		byte[] body = answer(path.split("/"));
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	byte[] answer(String[] parts) throws IOException {
		if (parts.length == 1 && parts[0].equals("files.txt")) {
			StringBuilder list = new StringBuilder();
			for (String hero : heroes()) {
				list.append(hero).append("/\n");
			}
			return list.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (parts.length != 2 || !Arrays.asList(heroes()).contains(parts[0])) {
			return null;
		}
		String hero = parts[0];
		if (parts[1].equals(hero + ".zip")) {
			return zip(new File(folder, hero));
		}
		if (parts[1].equals(hero + ".md5")) {
			return (md5(zip(new File(folder, hero))) + "  " + hero + ".zip\n").getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	String[] heroes() {
		String[] heroes = folder.list((dir, name) -> new File(dir, name).isDirectory());
		Arrays.sort(heroes);
		return heroes;
	}

	static byte[] zip(File heroFolder) throws IOException {
		String[] files = heroFolder.list();
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : files) {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(ENTRY_TIME);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(new File(heroFolder, name).toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
