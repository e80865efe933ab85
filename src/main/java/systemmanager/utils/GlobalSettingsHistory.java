/*
 * Keeps a most-recent-first list of strings, mirrored into one GlobalSettings section under keys
 * made of the prefix plus a position index. The constructor loads it once, and every add or clear
 * rewrites the section from the in-memory list.
 */
package systemmanager.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zennotra.tb2basics.GlobalSettings;

public class GlobalSettingsHistory {

    private final String sectionName;
    private final String attribPrefix;
    private final int capacity;
    private final LinkedList<String> history;

    public GlobalSettingsHistory(String sectionName, String attribPrefix, int capacity) {
        this.sectionName = sectionName;
        this.attribPrefix = attribPrefix;
        this.capacity = capacity;
        this.history = new LinkedList<>();
        updateHistory();
    }

    private void updateHistory() {
        history.clear();
        Map<String, String> section = GlobalSettings.getSection(sectionName);
        for (Map.Entry<String, String> entry : section.entrySet()) {
            // The prefix match ignores case.
            if (entry.getKey().toUpperCase().startsWith(attribPrefix.toUpperCase())) {
                history.addLast(entry.getValue());
            }
        }
    }

    private void storeHistory() {
        Map<String, String> section = GlobalSettings.getSection(sectionName);
        // Every key in the section is removed, not only prefixed ones, before entries are
        // rewritten as prefix0, prefix1, and so on.
        section.clear();
        int i = 0;
        for (String value : history) {
            section.put(attribPrefix + i++, value);
        }
    }

    public List<String> getHistory() {
        // Edits to the returned list reach settings only on the next add or clear.
        return history;
    }

    public void addToHistory(String value) {
        if (history.contains(value)) {
            history.remove(value);
        }
        // With capacity 3 and [a,b,c], adding d drops c, giving [d,a,b].
        if (history.size() >= capacity) {
            history.removeLast();
        }
        history.addFirst(value);
        storeHistory();
    }

    public void clear() {
        history.clear();
        storeHistory();
    }
}
