/*
 * Small local stand-in for the region's open-data feed server: serves the bytes of a Guardias.xml
 * file on 127.0.0.1, on a free port, for tests and runs.
 */
package farmacias.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ServidorGuardias implements Closeable {

	private final HttpServer servidor;

	public ServidorGuardias(final byte[] guardias) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/Guardias.xml", intercambio -> {
			intercambio.getResponseHeaders().set("Content-Type", "text/xml");
			intercambio.sendResponseHeaders(200, guardias.length);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(guardias);
			}
		});
		servidor.start();
	}

	public String url() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/Guardias.xml";
	}

	@Override
	public void close() {
		servidor.stop(0);
	}
}
