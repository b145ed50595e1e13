/*
 * Paged config menu. Cells holding the icon named at overridePath become data slots, filled in
 * order from a list supplied by getter. loadOthers registers that icon plus "next-page" and
 * "previous-page" buttons and page placeholders. processItem then fills data slots using page and
 * currentPageIndex, and it hides navigation buttons where no page exists in that direction.
 * Changing page resets currentPageIndex before refresh, because the index counts data slots filled
 * during the current render.
 */
package me.sollenix.menu.configmenu;

import java.util.List;
import java.util.function.Supplier;

import me.sollenix.NextEssentials;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.utils.ItemConfig;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public abstract class PageConfigMenu<T> extends ConfigMenu {

    /**
     * A snapshot taken from getter. It changes only through refreshData or setData.
     */
    private List<T> data;
    private final Supplier<List<T>> getter;
    private final String overridePath;
    private String overrideIcon;
    /**
     * Zero-based, so "%page%" shows page + 1.
     */
    private int page;
    private int currentPageIndex;
    private int countPerPage;

    public PageConfigMenu(GamePlayer player, ConfigMenuInfo config, Supplier<List<T>> getter, String overridePath) {
        super(player, config);

        this.overridePath = overridePath;
        this.data = getter.get();
        this.getter = getter;

        initCounts();
    }

    private void initCounts() {
        // Missing or empty: the player is told the menu cannot open, and the constructor throws.
        String icon = getConfig().getConfig().getString(overridePath, "");
        if (icon.isEmpty()) {
            NextEssentials.logInfo(this.getClass(), "%s for %s menu is null! Please, set it with any icon in the config.".formatted(overridePath, getTitle()));
            getPlayer().sendMessage(LangMessages.CANNOT_OPEN_MENU_ERROR.getMessage().formatted(getTitle()));
            throw new RuntimeException("%s for %s menu is null! Please, set it with any icon in the config.".formatted(overridePath, getTitle()));
        }
        overrideIcon = icon;

        // calculate max element size per page
        int sizePerPage = 0;
        // Counts the cells equal to the icon. Two rows with 7 such cells each give 14 elements per
        // page.
        for (String[] row : getConfig().getPattern()) {
            for (String cell : row) {
                if (cell.equals(icon)) sizePerPage++;
            }
        }
        this.countPerPage = sizePerPage;
    }

    @Override
    public void loadOthers() {
        // The no-op button exists so data cells carry a button whose action string equals
        // overridePath, which is what processItem detects.
        setAction(overridePath, event -> {});

        setAction("next-page", event -> {
            // There is no upper bound here. The button is hidden on the last page instead.
            page++;
            currentPageIndex = 0;
            refresh();
        });

        setAction("previous-page", event -> {
            page--;
            currentPageIndex = 0;
            refresh();
        });

        addVariable("%page%", gamePlayer -> String.valueOf(page + 1));
        addVariable("%total_pages%", gamePlayer -> String.valueOf(getTotalPages()));
        addVariable("%next_page%", gamePlayer -> String.valueOf(page + 2));
        addVariable("%previous_page%", gamePlayer -> String.valueOf(page));
    }

    public int getTotalPages() {
        int totalData = data.size();

        // For 25 items at 14 per page: ceil(1.79) = 2. If the icon never appears, countPerPage is
        // 0 and the cast yields 0 with no data or Integer.MAX_VALUE otherwise.
        return (int) Math.ceil((double) totalData / countPerPage);
    }

    @Override
    public void processItem(int slot, ItemConfig itemConfig, ConfigMenuButton configMenuButton, String action) {
        if (configMenuButton != null && configMenuButton.getActionString().equals(overridePath)) {
            // On page 1 with 14 per page and 3 slots already filled, this gives element 17.
            int currentListIndex = page * countPerPage + currentPageIndex;
            // Data slots past the end of the list stay empty.
            if (currentListIndex >= data.size()) return;

            loadItem(slot, data.get(currentListIndex), itemConfig.getItemStack(), itemConfig);

            currentPageIndex++;

            return;
        }

        int totalData = data.size();

        // Hidden once the pages so far cover all data. With 14 per page and 25 items, page 1 gives
        // 28 ≥ 25.
        if (configMenuButton != null && configMenuButton.getActionString().equals("next-page") && countPerPage * (page + 1) >= totalData) return;
        if (configMenuButton != null && configMenuButton.getActionString().equals("previous-page") && page <= 0) return;

        super.processItem(slot, itemConfig, configMenuButton, action);
    }

    @Override
    public String getTitle() {
        // Appends the counter, for example " (2/3)". Empty data shows " (1/0)".
        return super.getTitle() + " (%s/%s)".formatted(page + 1, getTotalPages());
    }

    @Override
    public void go() {
        super.go();
        // Clears the render counter after super.go() returns, so the next render starts at the
        // page's first element.
        setCurrentPageIndex(0);
    }

    /**
     * page is not adjusted. If the list shrinks, the current page can lie past the end and show
     * empty data slots.
     */
    public void refreshData() { this.data = getter.get(); }

    /**
     * Called once per filled data slot with that slot's element and the icon's configured stack.
     */
    protected abstract void loadItem(int slot, T item, ItemStack itemStack, ItemConfig itemConfig);

    public List<T> getData() {
        return data;
    }

    public Supplier<List<T>> getGetter() {
        return getter;
    }

    public String getOverridePath() {
        return overridePath;
    }

    public String getOverrideIcon() {
        return overrideIcon;
    }

    public int getPage() {
        return page;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setOverrideIcon(String overrideIcon) {
        this.overrideIcon = overrideIcon;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }
}
