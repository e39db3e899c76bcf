// Stand-in for the unserved library Android-PickerView (package com.bigkoo.pickerview.view): only the members this
// app calls, written from its callers.
package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Options picker with one column, or two where the second column lists the sub list of the row chosen
 * in the first. A row shows IPickerViewData.getPickerViewText() when it has one, else toString().
 * The columns are single-choice ListViews (tags "wheel0", "wheel1"); a tap on a row selects it (a test
 * calls performItemClick(null, position, position) on the column), the first row starts selected.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final ListView wheel1;
    private final ListView wheel2;
    private List<List<T>> options2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel("wheel0");
        wheel2 = addWheel("wheel1");
        wheel2.setVisibility(View.GONE);
        wheel1.setOnItemClickListener((parent, view, position, id) -> {
            if (options2 != null) {
                fill(wheel2, position < options2.size() ? options2.get(position) : null);
            }
        });
    }

    private ListView addWheel(String tag) {
        ListView wheel = new ListView(context);
        wheel.setTag(tag);
        wheel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int height = (int) (220 * context.getResources().getDisplayMetrics().density);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
        return wheel;
    }

    private void fill(ListView wheel, List<?> rows) {
        List<String> texts = new ArrayList<>();
        for (Object row : rows == null ? new ArrayList<>() : rows) {
            texts.add(row instanceof IPickerViewData ? ((IPickerViewData) row).getPickerViewText() : String.valueOf(row));
        }
        wheel.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(options.textColorCenter);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
                return view;
            }
        });
        if (!texts.isEmpty()) {
            wheel.setItemChecked(0, true);
        }
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options2 = options2;
        fill(wheel1, options1);
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        if (options2 != null) {
            fill(wheel2, options2.isEmpty() ? null : options2.get(0));
        }
    }

    @Override
    protected void onSubmit(View v) {
        options.optionsSelectListener.onOptionsSelect(Math.max(0, wheel1.getCheckedItemPosition()),
                Math.max(0, wheel2.getCheckedItemPosition()), 0, v);
    }
}
