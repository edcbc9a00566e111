package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.page.adapter.CityListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Section rows of the city list: each letter's header row, then its cities; the letter bar lands on the header. */
@RunWith(RobolectricTestRunner.class)
public class CityListAdapterTest {

    private static List<ItemKey> cities(String... names) {
        List<ItemKey> list = new ArrayList<ItemKey>();
        for (String n : names) {
            ItemKey k = new ItemKey();
            k.name = n;
            list.add(k);
        }
        return list;
    }

    @Test
    public void rowsMapToSectionAndPosition() {
        CityListAdapter adapter = new CityListAdapter();
        HashMap<String, List<ItemKey>> byLetter = new HashMap<String, List<ItemKey>>();
        byLetter.put("B", cities("北京", "保定"));
        byLetter.put("C", cities("成都"));
        byLetter.put("S", cities("上海", "深圳", "沈阳"));
        adapter.setCityNames(Arrays.asList("B", "C", "S"));
        adapter.setCitiesByLetter(byLetter);

        assertEquals(9, adapter.getCount());
        // B: rows 0-2, C: rows 3-4, S: rows 5-8
        assertEquals(5, adapter.getPositionForSection("S"));
        assertEquals(3, adapter.getPositionForSection("C"));
        assertEquals(-1, adapter.getPositionForSection("X"));
        assertTrue(adapter.isSectionHeader(5));
        assertEquals(2, adapter.getSectionForPosition(7));
        assertEquals(1, adapter.getPositionInSectionForPosition(7));
        assertFalse(adapter.isSectionHeader(4));
        assertEquals(0, adapter.getPositionInSectionForPosition(4));
        assertEquals(0, adapter.getItemViewType(5));
        assertEquals(1, adapter.getItemViewType(6));
    }
}
