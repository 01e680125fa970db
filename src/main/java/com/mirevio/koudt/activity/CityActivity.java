/*
 * Shows a list of cities parsed from the JSON string DateConstants.cityDataList, grouped under
 * first-letter headers, and returns the tapped city name to the calling activity. initView parses
 * the array once into cities, and both CityAdapter and the item listener read it through field.
 * Tapping a row sets result code 203 with the name in the "city" extra and finishes. The back
 * arrow finishes without setting a result.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.koudt.R;
import com.mirevio.koudt.config.DateConstants;

import org.json.JSONArray;
import org.json.JSONException;

public class CityActivity extends BaseActivity {
    /**
     * Result code handed to setResult, so the caller has to test for this value rather than
     * RESULT_OK.
     */
    private static final int AREA_RESUT_CODE = 203;
    private ListView lv_city;
    private ImageView iv_left;
    private JSONArray cities;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city;
    }

    @Override
    protected void initView() {
        lv_city = (ListView) findViewById(R.id.lv_city);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        try {
            cities = new JSONArray(DateConstants.cityDataList);
        } catch (JSONException e) {
            // If the JSON cannot be parsed, the list is simply empty instead of the screen
            // crashing.
            cities = new JSONArray();
        }
        lv_city.setAdapter(new CityAdapter());
    }

    @Override
    protected void setOnClickListener() {
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city", field(position, "cityName"));
                setResult(AREA_RESUT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * Reads one string field from the city object at position; optString returns an empty string
     * when the key is absent.
     */
    private String field(int position, String key) {
        return cities.optJSONObject(position).optString(key);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }

    class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cities.length();
        }

        @Override
        public Object getItem(int position) {
            return cities.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a new row is inflated only when the ListView has none to
            // reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_city, parent, false);
            }
            TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            TextView tv_city = (TextView) convertView.findViewById(R.id.tv_cityname);
            String letter = field(position, "firstLetter");
            // 同一首字母的第一项显示字母标题
            boolean first = position == 0 || !letter.equals(field(position - 1, "firstLetter"));
            tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
            tv_letter.setText(letter);
            tv_city.setText(field(position, "cityName"));
            return convertView;
        }
    }
}
