// Stand-in server's console: loads the plug-in jars it is given, enables them, reads console lines until `stop`
// or the end of input, then disables them. A person acts as players through these lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new File(jar));
        }
        server.enable();
        server.print("Done. Type join <name>, op <name>, as <name> <command>, click <name> <slot>, inv <name>, tab, papi parse, perm, deop, quit or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                server.print("Cannot do that: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.disable();
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "":
                break;
            case "join":
                server.join(words[1]);
                break;
            case "quit":
                server.quit(player(server, words[1]).getName());
                break;
            case "op":
            case "deop":
                player(server, words[1]).setOp(words[0].equals("op"));
                server.print((words[0].equals("op") ? "Made " : "Made not ") + words[1] + " a server operator");
                break;
            case "perm":
                String[] setting = words[2].split(" ");
                player(server, words[1]).setPermission(setting[0], Boolean.parseBoolean(setting[1]));
                server.print("Set " + setting[0] + " to " + Boolean.parseBoolean(setting[1]) + " for " + words[1]);
                break;
            case "as":
                server.dispatch(player(server, words[1]), words[2]);
                break;
            case "click":
                server.click(player(server, words[1]), Integer.parseInt(words[2]));
                break;
            case "tab":
                server.print(String.valueOf(server.complete(
                        words[1].equalsIgnoreCase("console") ? server.console : player(server, words[1]), words[2])));
                break;
            case "inv":
                Player player = player(server, words[1]);
                InventoryView view = player.getOpenInventory();
                server.print((view == null ? player.getName() + " has no view open" : player.getName() + "'s view: " + ChatColor.stripColor(view.getTitle())
                        + view.getTopInventory()) + "\n" + player.getName() + "'s inventory:" + player.getInventory());
                break;
            case "papi":
                String[] parse = line.split(" ", 4);
                server.print(server.placeholders.setPlaceholders(player(server, parse[2]), parse[3]));
                break;
            default:
                server.dispatch(server.console, line);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
