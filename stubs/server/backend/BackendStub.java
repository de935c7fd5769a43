// Stand-in for the app's backend, which can't be had: one HTTP server on the JDK's com.sun.net.httpserver that answers
// every path the screens call, keeping its state in memory. Start it from the project's root:
//   java stubs/server/backend/BackendStub.java [port]     (8080 when none is given; 0 takes a free one)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {
	/** Each request as it came, path and query, for whoever watches the stand-in. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> withdrawals = new ArrayList<>();
	private final Map<String, Integer> spins = new HashMap<>();
	private final Map<String, String[]> words = new HashMap<>();
	private final Map<String, Set<String>> claims = new HashMap<>();
	private final Map<String, String[]> tickets = new HashMap<>();
	private HttpServer server;
	private int nextCode = 1;

	public static void main(String[] args) throws IOException {
		int port = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}

	/** Starts on the given port of this machine and answers the port it took. */
	public int start(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/backend/palavras.txt"))) {
			String[] word = line.trim().split("\\s+");
			if (word.length == 3 && !line.startsWith("#")) {
				words.put(word[0], new String[] {word[1], word[2]});
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		requests.add(path + "?" + query);
		System.out.println(path + "?" + query);
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String answer;
		synchronized (this) {
			answer = answer(path, q);
		}
		int status = 200;
		if (answer == null) {
			status = 404;
			answer = "<!DOCTYPE html><html><body><h1>404</h1><p>" + path + " não existe</p></body></html>";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String path, Map<String, String> q) {
		String user = q.getOrDefault("u", "");
		switch (path) {
			case "/contap/sacar":
				return withdraw(user, q);
			case "/contap/saques":
				return history(q.getOrDefault("c", ""));
			case "/contap/palavras":
				return claim(user, q.getOrDefault("p", "").toLowerCase());
			case "/contap/rela":
				int count = spins.merge(user, 1, Integer::sum);
				// every tenth spin of a user makes the next one the jackpot
				return "giro " + count + " de " + q.get("as") + " registrado" + (count % 10 == 0 ? ": sortiado" : "");
			case "/contap/relatorio":
				return "relatório registrado";
			case "/contap/verbilhete":
				return ticket(user);
			case "/contap/comprarbilhete":
				String name = q.getOrDefault("nome", ""), contact = q.getOrDefault("contato", "");
				if (name.isEmpty() || contact.isEmpty() || q.getOrDefault("uid", "").isEmpty()) {
					return "[{\"status\":\"falha\"}]";
				}
				tickets.putIfAbsent(q.get("uid"), new String[] {String.valueOf(tickets.size() + 1), name, contact});
				return ticket(q.get("uid"));
			case "/sdiario":
				String[] own = tickets.get(user);
				return "Bilhetes vendidos até agora: " + tickets.size() + "\n"
						+ (own == null ? "Você ainda não tem bilhete." : "Seu número: " + own[0]);
			default:
				return null;
		}
	}

	private String withdraw(String user, Map<String, String> q) {
		for (Map<String, String> w : withdrawals) {
			if (w.get("u").equals(user) && w.get("valor").equals(q.get("v")) && w.get("estado").equals("Solicitado")) {
				return "[{\"alerta\":\"Já existe um saque de " + json(q.get("v")) + " aguardando pagamento.\"}]";
			}
		}
		String code = q.getOrDefault("n", "").isEmpty() ? "S" + nextCode++ : q.get("n");
		Map<String, String> w = new HashMap<>();
		w.put("u", user);
		w.put("code", code);
		w.put("favorecido", q.get("co"));
		w.put("forma", q.get("f"));
		w.put("email", q.get("em"));
		w.put("valor", q.get("v"));
		w.put("estado", q.getOrDefault("es", "Solicitado"));
		w.put("data", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		withdrawals.add(w);
		return "fail-code:" + code;
	}

	private String history(String code) {
		StringBuilder list = new StringBuilder();
		for (Map<String, String> w : withdrawals) {
			if (w.get("code").equals(code)) {
				list.append("{\"email\":\"").append(json(w.get("email"))).append("\",\"data\":\"").append(w.get("data"))
						.append("\",\"estado\":\"").append(json(w.get("estado"))).append("\",\"valor\":\"").append(json(w.get("valor"))).append("\"}");
			}
		}
		return list.length() == 0 ? "<p>Nenhum saque solicitado ainda.</p><br>" : "[" + list + "]";
	}

	private String claim(String user, String word) {
		String[] found = words.get(word);
		if (found == null) {
			return "[{\"status\":\"invalida\",\"valor\":\"0\"}]";
		}
		Set<String> users = claims.computeIfAbsent(word, w -> new HashSet<>());
		String status = users.contains(user) ? "esgotou" : users.size() >= Integer.parseInt(found[1]) ? "esgotado" : "livre";
		if (status.equals("livre")) {
			users.add(user);
		}
		return "[{\"status\":\"" + status + "\",\"valor\":\"" + found[0] + "\"}]";
	}

	private String ticket(String user) {
		String[] t = tickets.get(user);
		if (t == null) {
			return "[{\"status\":\"falha\"}]";
		}
		return "[{\"status\":\"sucesso\",\"texto\":\"Bilhete nº " + t[0] + " de " + json(t[1]) + " (" + json(t[2])
				+ ")\",\"mensagem\":\"Boa sorte, " + json(t[1]) + "!\"}]";
	}

	private static String json(String text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
