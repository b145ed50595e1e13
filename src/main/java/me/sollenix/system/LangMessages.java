/*
 * Holds the plugin's chat messages with built-in defaults and lets lang.yml in the data folder
 * override them. init hands load to ReloadSystem, which runs it at once and again on each reload.
 * load creates the file if needed and writes every missing key, for these constants and for
 * EXTERNAL_MESSAGES, with its default. getMessage then prefers the file's text for a key and falls
 * back to the default otherwise, so load must have run before any message is read.
 */
package me.sollenix.system;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import me.sollenix.NextEssentials;

import org.bukkit.configuration.file.YamlConfiguration;

@SuppressWarnings("unused")
public enum LangMessages implements LangSystem {
    PLAYER_NOT_ONLINE("&cThis player is not online"),
    CLIC_TO_TELEPORT("&eClick to teleport"),
    CLICK_TO_CONFIGURE("&cClick to configure"),
    BACK("&cBack"),
    LISTMENU_CHAT_ACTION("&eWrite in the chat the input you want to add"),
    ACTION_ADD_LISTMENU("Type in the chat the input"),
    LISTMENU_ADD("&bAdd"),
    LISTMENU_ADD_LORE("&eClick to add"),
    LISTMENU_DELETE("&cClick to remove"),
    RENAME_ACTION("Write new name in the chat"),
    NO_ITEM_IN_HAND_ERROR("<red>You don't have an item in your hand!"),
    COMMAND_IS_PROCESSING("<red>Previous command is processing, wait for it to perform this one!"),
    ERROR_OCCURRED_WHILE_COMMAND("<red>Error occurred while executing command!"),
    PLAYER_NOT_EXISTS("<red>Player <white>'%player%' <red>does not exists on the database!"),

    MAIN_COMMAND_HEADER("&b&lNextEssentials Help"),
    MAIN_COMMAND_HELP("&7- &f/nextessentials help &7- &eShow this help"),
    MAIN_COMMAND_RELOAD("&7- &f/nextessentials reload &7- &eReload all config, menus and messages"),
    MAIN_COMMAND_MODULES("&7- &f/nextessentials modules &7- &eShow modules"),
    MAIN_COMMAND_STATUS("&7- &f/nextessentials status &7- &eShow status of NextEssentials"),
    MAIN_COMMAND_DEBUG("&7- &f/nextessentials debug &7- &eSimple debug save/load times"),
    MAIN_COMMAND_FOOTER("&7Plugin made by author-site.example"),

    ACTION_CHAT("<green>Action pending"),
    CANNOT_OPEN_MENU_ERROR("<red>Menu %s cannot be opened! Tell this to the server owner"),


    PREPARE_TELEPORT_COOLDOWN_MESSAGE("<aqua>Your teleport will begin in %remaining_seconds% seconds. If you move, your teleport will be cancelled."),
    FINISH_TELEPORT("<red>Teleport finished"),
    CANCELLED_TELEPORT("<red>Teleportation has been cancelled."),


    WAIT_UNTIL_SAVE_PLAYER("<red>Try reconnect after a seconds");

    private final String defaultMessage;
    private static File file;
    private static YamlConfiguration config;
    /**
     * Messages from other code that share lang.yml. Ones added before a load get their keys
     * written; ones added later are written only on the next reload.
     */
    public static final List<LangSystem> EXTERNAL_MESSAGES = new ArrayList<>();

    LangMessages(String defaultMessage){
        this.defaultMessage = defaultMessage;
    }


    @Override
    public String getLiterallyDefaultMessage() {
        return defaultMessage;
    }

    @Override
    public String getMessage() {
        return getMessage(this);
    }

    /**
     * Looks up by the constant's name. For example, with key BACK and no BACK entry in lang.yml,
     * the default "&cBack" is returned. config is only set by load, so load must have run first.
     */
    public static String getMessage(LangSystem that){
        if(config.contains(that.name()))
            return config.getString(that.name());
        else
            return that.getLiterallyDefaultMessage();
    }

    public static void init(){
        ReloadSystem.setRun(LangMessages::load);
    }

    @SneakyThrows
    public static void load(){
        file = new File(NextEssentials.getPlugin().getDataFolder(), "lang.yml");
        boolean exists = file.exists();
        if(!exists)
            file.createNewFile();
        config = YamlConfiguration.loadConfiguration(file);

        // Here getMessage still finds no key in config, so it returns the default, and that is
        // what gets written. Keys already in the file keep the user's text.
        for(LangMessages it : LangMessages.values())
            if(!config.contains(it.name()))
                config.set(it.name(), it.getMessage());

        for(LangSystem it : EXTERNAL_MESSAGES)
            if(!config.contains(it.name()))
                config.set(it.name(), it.getMessage());

        config.save(file);
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
