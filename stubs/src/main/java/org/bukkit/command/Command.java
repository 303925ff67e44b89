// Stand-in for Bukkit's Command and PluginCommand in one: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

public class Command {
    private final String name;
    /**
     * Null when plugin.yml gives none; Bukkit defaults it to a slash and the name.
     */
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
