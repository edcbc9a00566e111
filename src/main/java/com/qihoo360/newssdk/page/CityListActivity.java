/*
 * Shows a city picker grouped by index letter and saves the chosen city as the local news channel.
 * fillCityList builds the sections in order: an optional guessed-city section first, then cities
 * grouped by their index key, taken from LocationCache or from bundled resource arrays. The
 * adapter gets the letter list and the letter-to-cities map. A city click reports the change,
 * updates the local channel, stores the city in LocationCache, passes its JSON through
 * ActivityCallbackRegistry and closes the page. The letter bar scrolls the list to a section.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.CityListAdapter;
import com.qihoo360.newssdk.page.manager.ActivityCallbackRegistry;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.ui.common.LetterSelectView;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;
import com.qihoo360.newssdk.util.LocationCache;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表页
 *
 */
public class CityListActivity extends Activity {

    private LetterSelectView letterSelectView;
    private PinnedHeaderListView pinnedListView;
    private CityListAdapter cityAdapter;
    private ImageView backButton;
    private SceneCommData sceneData;
    private TextView titleText;

    /**
     * Section keys in display order; the adapter maps section numbers to these.
     */
    private List<String> cityLetters = new ArrayList<String>();
    /**
     * Cities for each section key; a section and position from a click index into this map through
     * cityLetters.
     */
    private HashMap<String, List<ItemKey>> cityChannelsByLetter = new HashMap<String, List<ItemKey>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newssdk_page_city_list);

        sceneData = IntentArgs.getSceneCommData(getIntent());

        letterSelectView = (LetterSelectView) findViewById(R.id.letter);
        pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        pinnedListView.setDividerHeight(0);
        cityAdapter = new CityListAdapter();
        backButton = (ImageView) findViewById(R.id.iv_city_list_back);
        titleText = (TextView) findViewById(R.id.tv_city_list_title);

        // The lists must be filled before the adapter receives them.
        fillCityList();
        cityAdapter.setCityNames(cityLetters);
        cityAdapter.setCitiesByLetter(cityChannelsByLetter);
        pinnedListView.setAdapter(cityAdapter);

        pinnedListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {

                // The old city is read before the new one is saved, so the report can carry both;
                // with no previous city ext is "0_none".
                ItemKey oldItemKey = LocationCache.getShowCity(CityListActivity.this);
                ItemKey newItemKey = cityChannelsByLetter.get(cityLetters.get(section)).get(position);
                if (oldItemKey == null) {
                    ReportHelper.reportSceneClick(CityListActivity.this, sceneData, "bendi-change",
                                    "&ext=0_none&where=1_" + newItemKey.channel);
                } else {
                    ReportHelper.reportSceneClick(CityListActivity.this, sceneData, "bendi-change",
                                    "&ext=" + oldItemKey.channel + "&where=1_" + newItemKey.channel);
                }
                // Listeners registered for this class's simple name receive the chosen city as
                // JSON under "citymodel", with code 1.
                Bundle data = new Bundle();
                data.putString("citymodel", cityChannelsByLetter.get(cityLetters.get(section)).get(position).toJson());
                NewsChannelManager.updateLocalChannel(cityChannelsByLetter.get(cityLetters.get(section)).get(position));
                LocationCache.saveUserSelectLocation(CityListActivity.this,
                        cityChannelsByLetter.get(cityLetters.get(section)).get(position).toJson());
                LocationCache.saveShowCity(CityListActivity.this,
                        cityChannelsByLetter.get(cityLetters.get(section)).get(position).toJson());
                ActivityCallbackRegistry.dispatch(CityListActivity.class.getSimpleName(), 1, data);
                finish();
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });

        letterSelectView.setOnChangeListener(new LetterSelectView.OnSelectChangeListener() {
            @Override
            public void onChanged(int y, String s) {
                // y of 0 jumps to the top of the list; other positions jump to the start of the
                // letter's section.
                if (y == 0) {
                    pinnedListView.setSelection(0);
                } else {
                    int position = cityAdapter.getPositionForSection(s);
                    pinnedListView.setSelection(position);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the city LocationCache holds for requests, or null when none is stored.
     */
    public ItemKey getRequestLocation() {
        ItemKey city = LocationCache.getRequestLocation(this);
        return city;
    }

    /**
     * Builds cityLetters and cityChannelsByLetter and sets the title; it adds to the existing
     * lists, so calling it again would repeat the sections.
     */
    public void fillCityList() {
        ItemKey requestLocation = getRequestLocation();
        //猜测城市存储
        if (requestLocation != null && !TextUtils.isEmpty(requestLocation.name) &&
                !TextUtils.isEmpty(requestLocation.channel)) {
            // The guessed city gets its own section, keyed by a localized label and placed first,
            // only when it has both a name and a channel code.
            cityLetters.add(getString(R.string.newssdk_local_may_city));
            requestLocation.channel = requestLocation.channel;
            List<ItemKey> list = new ArrayList<ItemKey>();
            list.add(requestLocation);
            cityChannelsByLetter.put(getString(R.string.newssdk_local_may_city), list);
        }

        ItemKey currentCity = LocationCache.getShowCity(this);
        if (currentCity != null && !TextUtils.isEmpty(currentCity.name)) {
            // The title shows the current city when one is saved, else a generic list title.
            titleText.setText(getString(R.string.newssdk_local_cur_city) + currentCity.name);
        } else {
            titleText.setText(getString(R.string.newssdk_local_city_list));
        }


        // Without a cached list the bundled arrays are used; they are read as parallel arrays, so
        // the name and code arrays need at least as many entries as the index array.
        List<ItemKey> cityCodeList = LocationCache.getCityList(this);
        if (cityCodeList == null) {
            String[] indexes = getResources().getStringArray(R.array.news_main_city_index);
            String[] names = getResources().getStringArray(R.array.news_main_city_name);
            String[] codes = getResources().getStringArray(R.array.news_main_city_c);
            cityCodeList = new ArrayList<ItemKey>();
            for (int i = 0; i < indexes.length; i++) {
                ItemKey cityCode = new ItemKey();
                cityCode.channel = codes[i];
                cityCode.name = names[i];
                cityCode.index = indexes[i];
                cityCodeList.add(cityCode);
            }
        }

        // Letters are added in the order first seen, and cities without an index key are skipped;
        // example: cities indexed B, A, B give sections [B, A] with two cities under B.
        for (ItemKey city: cityCodeList) {
            String key = city.index;
            if (TextUtils.isEmpty(key))
                continue;

            if (!cityLetters.contains(key))
                cityLetters.add(key);

            List<ItemKey> list = cityChannelsByLetter.get(key);
            if (list != null) {
                list.add(city);
            } else {
                List<ItemKey> list1 = new ArrayList<ItemKey>();
                list1.add(city);
                cityChannelsByLetter.put(key, list1);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
