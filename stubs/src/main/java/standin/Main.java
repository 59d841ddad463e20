// Stand-in game's console: reads one verb per line from standard input and prints what the game shows.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        String loader = args.length > 0 ? args[0] : "neoforge";
        Path folder = Path.of(args.length > 1 ? args[1] : "run").toAbsolutePath();
        Game game = new Game(folder, loader, System.out::println);
        game.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                try {
                    run(game, line.strip().split("\\s+"), line.strip());
                } catch (RuntimeException | IOException exception) {
                    System.out.println("[error] " + exception.getMessage());
                }
            }
        }
        game.stop();
    }

    private static void run(Game game, String[] words, String line) throws IOException {
        switch (words[0]) {
            case "op" -> game.op(Integer.parseInt(words[1]));
            case "tick" -> game.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "walk" -> game.walk(on(words[1]));
            case "sprint" -> game.sprint(on(words[1]));
            case "look" -> game.look(Float.parseFloat(words[1]));
            case "block" -> game.block(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), words[4]);
            case "join" -> game.join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "logout" -> game.logout(words[1]);
            case "spawn" -> game.spawn(words[1], d(words, 2), d(words, 3), d(words, 4), d(words, 5), d(words, 6), d(words, 7));
            case "lightning" -> game.lightning();
            case "entities" -> game.entities();
            case "restart" -> game.restart();
            case "key" -> game.key(words[1]);
            case "hold" -> game.hold(words[1], true);
            case "release" -> game.hold(words[1], false);
            case "scroll" -> game.scroll(Double.parseDouble(words[1]));
            case "frame" -> game.frame(Path.of(words[1]));
            case "sounds" -> game.sounds(Path.of(words[1]));
            default -> {
                if (line.startsWith("/")) {
                    game.command(line);
                } else {
                    throw new IllegalArgumentException("Unknown verb: " + words[0]);
                }
            }
        }
    }

    private static boolean on(String word) {
        return switch (word) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("Expected on or off: " + word);
        };
    }

    private static double d(String[] words, int index) {
        return index < words.length ? Double.parseDouble(words[index]) : 0.0;
    }
}
