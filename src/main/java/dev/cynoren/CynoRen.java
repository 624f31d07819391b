/*
 * Enables a plugin that keeps End portals closed until a configured moment in Moscow time. It
 * reads a language code and an open date from the config, registers two listeners and the cynoren
 * command, and starts a hologram manager while the End is still closed. isEndOpen compares the
 * current time with the parsed date, and the date helpers format that same value for messages.
 * reload reads the config again, stops the current manager and starts a new one. Messages are
 * looked up under messages.<language>.<key>, fall back to en_EN, and have & turned into §.
 */
package dev.cynoren;

import hologram.PortalHologramManager;

import dev.cynoren.commands.CynoRenCommand;
import dev.cynoren.listeners.EndPortalListener;
import dev.cynoren.listeners.PortalActivateListener;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ╔══════════════════════════════════════════════════════════════════════╗
 * ║                             CynoRen                                  ║
 * ╠══════════════════════════════════════════════════════════════════════╣
 * ║  Блокирует использование порталов Края до заданной даты.            ║
 * ║                                                                      ║
 * ║  КОНФИГ:                                                             ║
 * ║    language:  en_EN / ru_RU                                          ║
 * ║    open-date: "DD.MM.YYYY HH:MM"  (время по Москве)                 ║
 * ║                                                                      ║
 * ║  КОМАНДЫ:   /cynoren                                                 ║
 * ╚══════════════════════════════════════════════════════════════════════╝
 */
public class CynoRen extends JavaPlugin {

    /**
     * Assigned in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static CynoRen instance;

    /** Московский часовой пояс */
    private static final ZoneId MSK = ZoneId.of("Europe/Moscow");
    private static final DateTimeFormatter FORMATTER =
        DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /**
     * Set by loadOpenDate, which falls back to a fixed past moment on bad input, so after loading
     * it is never null.
     */
    private ZonedDateTime openDateTime;
    /**
     * Stays null when the End is already open at startup or reload, or when DecentHolograms is not
     * installed.
     */
    private PortalHologramManager hologramManager;

    // ─── Язык ────────────────────────────────────────────────────────────────
    /** Активный язык из конфига: en_EN или ru_RU */
    private String language;

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config only when none exists, so an edited config is kept.
        saveDefaultConfig();
        loadLanguage();
        // Must run before startHolograms and the log line below, because both read openDateTime.
        loadOpenDate();

        // Слушатели
        getServer().getPluginManager().registerEvents(new EndPortalListener(this), this);
        getServer().getPluginManager().registerEvents(new PortalActivateListener(this), this);

        // Команда
        PluginCommand cmd = getCommand("cynoren");
        // cmd is null when "cynoren" is not declared in plugin.yml, and the command is then simply
        // absent.
        if (cmd != null) cmd.setExecutor(new CynoRenCommand(this));

        // Голограммы (если Энд ещё закрыт и DecentHolograms доступен)
        startHolograms();

        getLogger().info("CynoRen enabled. Language: " + language
                + " | End opens: " + getFormattedDate() + " MSK");
    }

    @Override
    public void onDisable() {
        // The null check is needed because startHolograms does not always create a manager.
        if (hologramManager != null) hologramManager.stop();
        getLogger().info("CynoRen disabled.");
    }

    public static CynoRen getInstance() { return instance; }

    // ─── Загрузка языка ──────────────────────────────────────────────────────

    private void loadLanguage() {
        // A missing key gives en_EN, and only the two exact codes are accepted, so a value such as
        // en_US or ru_ru falls back with a warning.
        language = getConfig().getString("language", "en_EN");
        if (!language.equals("en_EN") && !language.equals("ru_RU")) {
            getLogger().warning("Unknown language '" + language + "', falling back to en_EN.");
            language = "en_EN";
        }
    }

    // ─── Загрузка даты ───────────────────────────────────────────────────────

    public void loadOpenDate() {
        // A missing key gives a moment long past, so the End counts as open and no holograms
        // start.
        String raw = getConfig().getString("open-date", "01.01.2000 00:00");
        try {
            // trim allows surrounding spaces, but the pattern needs exactly two-digit day, month,
            // hour and minute, so input with seconds or other separators fails.
            LocalDateTime ldt = LocalDateTime.parse(raw.trim(), FORMATTER);
            // The config value is read as Moscow wall-clock time whatever the server's own zone
            // is.
            openDateTime = ldt.atZone(MSK);
        } catch (DateTimeParseException e) {
            getLogger().warning("Invalid open-date format: \"" + raw + "\". Expected DD.MM.YYYY HH:MM");
            openDateTime = LocalDateTime.of(2000, 1, 1, 0, 0).atZone(MSK);
        }
    }

    /** Перезагрузка конфига */
    public void reload() {
        reloadConfig();
        loadLanguage();
        loadOpenDate();

        // The old manager is stopped first so its tasks and holograms are gone before
        // startHolograms creates new ones with the same names.
        if (hologramManager != null) {
            hologramManager.stop();
            hologramManager = null;
        }
        startHolograms();
    }

    // ─── Голограммы ──────────────────────────────────────────────────────────

    private void startHolograms() {
        // No manager is started once the End is open, which is why hologramManager can stay null.
        if (isEndOpen()) return;
        // The DecentHolograms API is only touched after the plugin is found, so the manager is
        // never built without it.
        if (getServer().getPluginManager().getPlugin("DecentHolograms") != null) {
            hologramManager = new PortalHologramManager(this);
            hologramManager.start();
        } else {
            getLogger().warning("DecentHolograms not found — holograms disabled.");
        }
    }

    public PortalHologramManager getHologramManager() { return hologramManager; }

    // ─── Публичное API ───────────────────────────────────────────────────────

    /**
     * Возвращает true если текущее время (МСК) уже наступило после даты открытия.
     * Привязка только ко времени — не к рестарту сервера.
     */
    public boolean isEndOpen() {
        // The check is strict, so at the exact opening minute the End still counts as closed, and
        // it opens one instant later.
        return ZonedDateTime.now(MSK).isAfter(openDateTime);
    }

    /** Возвращает дату открытия в МСК */
    public ZonedDateTime getOpenDateTime() { return openDateTime; }

    public String getFormattedDate() {
        return openDateTime.format(FORMATTER);
    }
    /**
     * Both parts are formatted in the zone stored in openDateTime, which is Moscow, so messages
     * show Moscow time.
     */
    public String getDatePart() {
        return openDateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }
    public String getTimePart() {
        return openDateTime.format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    // ─── Сообщения ───────────────────────────────────────────────────────────

    /**
     * Возвращает цветное сообщение по ключу из активного языкового раздела.
     * Например: msg("blocked")
     */
    public String msg(String key) {
        // With language ru_RU and key blocked the lookup order is messages.ru_RU.blocked, then
        // messages.en_EN.blocked, then the text "&cMissing key: blocked".
        String path = "messages." + language + "." + key;
        String raw = getConfig().getString(path,
                getConfig().getString("messages.en_EN." + key, "&cMissing key: " + key));
        return colorize(raw);
    }

    /** Сообщение блокировки с подставленными датой и временем */
    public String getBlockedMessage() {
        // Placeholders are replaced after colorizing, so the date and time are inserted as plain
        // text.
        return msg("blocked")
                .replace("%date%", getDatePart())
                .replace("%time%", getTimePart());
    }

    /** Сообщение о перезагрузке конфига */
    public String getReloadedMessage() {
        return msg("reloaded");
    }

    /**
     * Every & is replaced, including one that does not start a color code.
     */
    public String colorize(String text) {
        return text.replace("&", "§");
    }
}
