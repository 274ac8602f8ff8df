/*
 * Stand-in for the quiz website, which can't be had here: an HTTP server on 127.0.0.1 that serves
 * from quizzes.txt beside this file what Web reads, and computes each result from the answers
 * posted to it.
 */
package website;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QuizWebsite {

	static final Path DIR = Path.of("stubs", "site");

	static class Quiz {
		String id, title, description;
		List<String[]> questions = new ArrayList<>(); // id, question
		List<String[]> answers = new ArrayList<>(); // id, question id, answer
		Set<String> right = new HashSet<>();
		TreeMap<Integer, String[]> results = new TreeMap<>(); // right answers -> title, description
	}

	final Map<String, List<Quiz>> pages = new HashMap<>();
	final Map<String, Quiz> quizzes = new HashMap<>();
	final HttpServer server;
	public final String url;
	/** The answers field of the last result asked for. */
	public volatile String answers;

	public QuizWebsite() throws IOException {
		List<Quiz> page = null;
		Quiz quiz = null;
		for (String line : Files.readAllLines(DIR.resolve("quizzes.txt"))) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] words = line.split(" ", 2);
			String[] f = words[1].split(" \\| ");
			switch (words[0]) {
			case "page":
				pages.put(f[0], page = new ArrayList<>());
				break;
			case "quiz":
				quiz = new Quiz();
				quiz.id = f[0];
				quiz.title = f[1];
				quiz.description = f[2];
				quizzes.put(f[0], quiz);
				page.add(quiz);
				break;
			case "q":
				quiz.questions.add(f);
				break;
			case "a":
				String id = f[0].replace("*", "");
				if (!id.equals(f[0]))
					quiz.right.add(id);
				quiz.answers.add(new String[] { id, quiz.questions.get(quiz.questions.size() - 1)[0], f[1] });
				break;
			case "result":
				quiz.results.put(Integer.parseInt(f[0]), new String[] { f[1], f[2] });
				break;
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("placeholder.png")));
		} else if (path.startsWith("/main/") && path.endsWith(".txt")) {
			List<Quiz> page = pages.get(path.substring(6, path.length() - 4));
			if (page == null) {
				send(ex, 404, "text/html", new byte[0]);
				return;
			}
			StringBuilder html = new StringBuilder();
			for (Quiz quiz : page)
				html.append("<div><img src=\"img/").append(quiz.id).append(".png\"><a style=\"text-decoration:none;\" href=\"")
						.append(url).append("?id=").append(quiz.id).append("\">").append(quiz.title).append("</a><p>")
						.append(quiz.description).append("</p></div>\n");
			html(ex, html.toString());
		} else if (path.equals("/") && ex.getRequestMethod().equals("GET")) {
			html(ex, questions(quizzes.get(query.get("id"))));
		} else if (path.equals("/")) {
			Map<String, String> posted = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Quiz quiz = quizzes.get(query.get("id"));
			answers = posted.get("answers");
			int score = 0;
			for (String answer : (answers + "," + posted.get("q")).split(","))
				if (quiz.right.contains(answer.trim()))
					score++;
			html(ex, "<script>location.href = \"" + url + "result?id=" + quiz.id + "&score=" + score + "\";</script>");
		} else if (path.equals("/result")) {
			Quiz quiz = quizzes.get(query.get("id"));
			String[] result = quiz.results.floorEntry(Integer.parseInt(query.get("score"))).getValue();
			String link = url + "result?" + ex.getRequestURI().getRawQuery() + "&share=";
			html(ex, "<html><head><meta property=\"og:title\" content=\"" + result[0] + "\"><meta property=\"og:image\" content=\""
					+ url + "img/result.png\"></head><body><h2>" + result[1] + "</h2><a class=\"fb\" href=\"" + link
					+ "fb\">fb</a><a class=\"gp\" href=\"" + link + "gp\">gp</a><a class=\"tw\" href=\"" + link
					+ "tw\">tw</a></body></html>");
		} else {
			send(ex, 404, "text/html", new byte[0]);
		}
	}

	// The script of a quiz page: get_ask holds the questions, get_ans the answers with the id of
	// their question in aid. A quiz without questions has an empty get_ask.
	static String questions(Quiz quiz) {
		StringBuilder ask = new StringBuilder("var get_ask = {");
		if (!quiz.questions.isEmpty())
			ask.append("id: ").append(array(quiz.questions, 0)).append(", name: ").append(array(quiz.questions, 1));
		return "<html><body><h1>" + quiz.title + "</h1><script>" + ask + "};\nvar get_ans = {id: " + array(quiz.answers, 0)
				+ ", aid: " + array(quiz.answers, 1) + ", name: " + array(quiz.answers, 2) + "};</script></body></html>";
	}

	static String array(List<String[]> rows, int column) {
		List<String> items = new ArrayList<>();
		for (String[] row : rows)
			items.add("\"" + row[column] + "\"");
		return "[" + String.join(", ", items) + "]";
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> form = new LinkedHashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return form;
	}

	static void html(HttpExchange ex, String html) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
