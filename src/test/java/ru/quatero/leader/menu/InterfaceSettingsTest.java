/*
 * Builds InterfaceSettings directly from a menu_params JSON string and a language_params JSON
 * string, then reads back the main menu sections, their item titles per language, and the bottom
 * bar indexes. The second test passes unparsable menu JSON and null language params, and expects
 * the default menu and the app's string resources instead.
 */
package ru.quatero.leader.menu;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.quatero.leader.R;

/**
 * The exposition's menu_params/language_params decide the main menu and the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class InterfaceSettingsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void menuParamsGiveSectionsWithoutHiddenOrUnknownItemsAndTheBottomBar() {
        // Of the four entries in items, NEWS is kept, NO_SUCH is dropped as an unknown type, ITEMS
        // is dropped because hidden is 1, and SPEAKERS is kept, so two remain.
        InterfaceSettings settings = new InterfaceSettings(mApp,
                "{\"sections\":[{\"title\":{\"RU\":\"Выставка\",\"EN\":\"Fair\"},\"items\":[\"NEWS\",\"NO_SUCH\","
                        + "{\"type\":\"ITEMS\",\"hidden\":1},{\"type\":\"SPEAKERS\",\"title\":{\"EN\":\"Talks\"}}]}],"
                        + "\"bottom\":[\"MENU\",\"NEWS\"]}",
                "{\"NEWS\":{\"RU\":\"Пресса\",\"EN\":\"Press\"}}");
        MainMenuSection section = settings.getMainMenuSections().get(0);
        assertEquals("Fair", section.getTitle().get(InterfaceLanguage.EN, mApp));
        ArrayList<MainMenuItem> items = section.getFilteredSectionItems();
        assertEquals(2, items.size());
        // NEWS is a bare string in items, so its Russian title comes from language_params.
        assertEquals("Пресса", items.get(0).getTitle().get(InterfaceLanguage.RU, mApp));
        assertEquals("Talks", items.get(1).getTitle().get(InterfaceLanguage.EN, mApp));
        // No Russian text given: the app's string
        assertEquals(mApp.getString(R.string.speaker_button_title), items.get(1).getTitle().get(InterfaceLanguage.RU, mApp));
        // The bottom list is MENU, NEWS, so NEWS sits at index 1, and a type not in the list gives
        // -1.
        assertEquals(1, settings.getBottomItemIndex(MainMenuItemType.NEWS));
        assertEquals(-1, settings.getBottomItemIndex(MainMenuItemType.EXHIBITORS));
    }

    @Test
    public void missingOrBrokenParamsGiveTheDefaultMenu() {
        // "{broken" cannot be parsed, and null language params leave every title to the app's
        // strings.
        InterfaceSettings settings = new InterfaceSettings(mApp, "{broken", null);
        // The default menu's first section begins with EXHIBITORS, and MENU heads the default
        // bottom bar.
        assertEquals(MainMenuItemType.EXHIBITORS, settings.getMainMenuSections().get(0).getFilteredSectionItems().get(0).getType());
        assertEquals(0, settings.getBottomItemIndex(MainMenuItemType.MENU));
        assertEquals(mApp.getString(R.string.main_menu_item_layout),
                settings.getInterfaceStrings().get(MainMenuItemType.SCHEME).get(InterfaceLanguage.RU, mApp));
    }
}
