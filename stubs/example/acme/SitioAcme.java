// Stand-in for the maker's site (www.acme.example), which can't be had here: a small server
// for its smartphone.php, on port 80 of this machine. It takes the form POST that
// MenuPrincipal's registration sends, keeps each registration (in memory, and prints it)
// and answers with what it stored. stubs/hosts points the site's name at this machine.
package example.acme;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SitioAcme {

	private final HttpServer servidor;
	private final List<Map<String, String>> registros = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public SitioAcme() throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servidor.createContext("/smartphone.php", this::registrar);
		servidor.start();
	}

	private void registrar(HttpExchange peticion) throws IOException {
		if (!"POST".equals(peticion.getRequestMethod())) {
			responder(peticion, 405, "Solo POST");
			return;
		}
		// UrlEncodedFormEntity encodes as ISO-8859-1 unless told otherwise.
		String cuerpo = new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> registro = new LinkedHashMap<String, String>();
		for (String campo : cuerpo.split("&")) {
			if (campo.isEmpty()) {
				continue;
			}
			int igual = campo.indexOf('=');
			String nombre = igual < 0 ? campo : campo.substring(0, igual);
			String valor = igual < 0 ? "" : campo.substring(igual + 1);
			registro.put(URLDecoder.decode(nombre, StandardCharsets.ISO_8859_1), URLDecoder.decode(valor, StandardCharsets.ISO_8859_1));
		}
		registros.add(registro);
		System.out.println("SitioAcme: registro recibido " + registro);
		responder(peticion, 200, registro.toString());
	}

	private static void responder(HttpExchange peticion, int estado, String texto) throws IOException {
		byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
		peticion.sendResponseHeaders(estado, bytes.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			salida.write(bytes);
		}
	}

	public List<Map<String, String>> getRegistros() {
		return registros;
	}

	public void parar() {
		servidor.stop(0);
	}
}
