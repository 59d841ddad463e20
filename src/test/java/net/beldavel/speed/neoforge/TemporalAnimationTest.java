/*
 * Checks client-side animation under a warp field. Dev turns warp on, one entity of each kind is
 * spawned near Dev inside the field and another 400 blocks away, and two portal particles are
 * placed the same way. Frames are rendered at the start, after 20 slowed ticks, and 10 ticks after
 * warp ends. The values the renderer prints for each drawn entity or particle are parsed and
 * compared between the near and far copies.
 */
package net.beldavel.speed.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slowed entities, the dragon, a crystal, dropped items and portal particles animate at their own rate. */
class TemporalAnimationTest {
    /**
     * Matches name=number pairs with an optional minus sign; for "age=12.5", group 1 is age and
     * group 2 is 12.5.
     */
    private static final Pattern VALUE = Pattern.compile("(\\w+)=(-?[0-9.]+)");

    @TempDir
    static Path folder;

    /** Renders a frame and returns each drawn line's values, keyed by "<entity uuid prefix>.<name>" or "particleN.<name>". */
    private static Map<String, Double> frame(TestGame test) throws IOException {
        // Only lines appended by this frame are parsed.
        int from = test.shown.size();
        test.game.frame(folder.resolve("frame.png"));
        Map<String, Double> values = new HashMap<>();
        int particle = 0;
        for (String line : test.shown.subList(from, test.shown.size())) {
            String[] words = line.split(" ");
            // For entity lines the third word is the key, the UUID prefix that id() builds;
            // particle lines are numbered in the order shown, and the test reads particle0 as the
            // near portal. Any other line gets a null key and is skipped.
            String key = words[0].equals("entity") ? words[2] : words[0].equals("particle") ? "particle" + particle++ : null;
            Matcher matcher = VALUE.matcher(line);
            while (key != null && matcher.find()) {
                values.put(key + "." + matcher.group(1), Double.parseDouble(matcher.group(2)));
            }
        }
        return values;
    }

    private static String id(Entity entity) {
        // The first 8 characters of the UUID, matching the prefix printed on entity lines.
        return entity.getUUID().toString().substring(0, 8);
    }

    @Test
    void entitiesInsideAWarpFieldAnimateMoreSlowlyUntilTheWarpEnds() throws IOException {
        TestGame test = new TestGame(folder);
        test.game.start();
        test.run("/speed force unlock");
        test.run("/speed potential set 10");
        test.run("/speed warp on");
        test.game.tick(20);
        // Each kind is paired with the printed value that follows its animation clock.
        Map<String, String> kinds = Map.of("zombie", "age", "dragon", "flap", "crystal", "age", "item", "bobPhase");
        Map<String, String[]> ids = new HashMap<>();
        for (String kind : kinds.keySet()) {
            // The near copy is at x=3 and the far one at x=400; the dragon is placed at y=5, the
            // others at y=0.
            ids.put(kind, new String[] {
                    id(test.game.spawn(kind, 3.0, kind.equals("dragon") ? 5.0 : 0.0, 3.0, 0, 0, 0)),
                    id(test.game.spawn(kind, 400.0, kind.equals("dragon") ? 5.0 : 0.0, 3.0, 0, 0, 0))});
        }
        test.game.spawn("portal", 1.0, 1.0, 1.0, 0, 0, 0);
        test.game.spawn("portal", 400.0, 1.0, 1.0, 0, 0, 0);
        // One tick gives the new spawns their rates before the baseline frame.
        test.game.tick(1);
        Map<String, Double> start = frame(test);
        test.game.tick(20);
        Map<String, Double> slowed = frame(test);
        test.run("/speed warp off");
        test.game.tick(10);
        Map<String, Double> after = frame(test);

        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            String near = ids.get(kind.getKey())[0] + "." + kind.getValue();
            String far = ids.get(kind.getKey())[1] + "." + kind.getValue();
            double nearAdvance = slowed.get(near) - start.get(near);
            double farAdvance = slowed.get(far) - start.get(far);
            // Near progress must be positive but below 60% of the far copy's progress.
            assertTrue(nearAdvance > 0.0 && nearAdvance < farAdvance * 0.6, kind + ": " + nearAdvance + " vs " + farAdvance);
            // Once warp is off, both copies advance the same amount over 10 ticks, within 0.05.
            assertEquals(after.get(far) - slowed.get(far), after.get(near) - slowed.get(near), 0.05, kind.getKey());
        }
        String standing = ids.get("zombie")[1] + ".walkPos";
        // The far zombie never moves, so walkPos stays fixed even though its age keeps growing.
        assertEquals(start.get(standing), slowed.get(standing), 0.001, "a standing zombie's walk cycle follows distance, not age");
        assertTrue(slowed.get("particle0.age") < slowed.get("particle1.age") * 0.6);
        assertTrue(slowed.get("particle0.normalizedAge") < slowed.get("particle1.normalizedAge") * 0.6);
    }
}
