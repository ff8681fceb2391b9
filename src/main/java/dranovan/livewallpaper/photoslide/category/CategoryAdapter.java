/*
 * Binds each category name to a row with a label and a checkbox, ticking the box when the picker
 * activity's selected set holds that name. Rows are reused through convertView. The checkbox is
 * made unclickable, so a tap reaches the list's item-click handler, which flips the box and
 * updates the stored selection.
 */
package dranovan.livewallpaper.photoslide.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import dranovan.livewallpaper.photoslide.R;

import java.util.ArrayList;

class CategoryAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
    final CategorySource source;
    private LayoutInflater inflater;
    private ArrayList<String> categories;

    public CategoryAdapter(CategorySource source, Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.source = source;
        inflater = (LayoutInflater) source.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.category_picker_list_item, parent, false);
        }
        String category = categories.get(position);
        // The selected set is checked on every bind, so a row scrolled back into view shows
        // additions or removals made since it was last drawn.
        boolean selected = source.selectedCategories.contains(category);
        if (category != null) {
            TextView categoryNameText = view
                    .findViewById(R.id.item_category_name);
            CheckBox categoryBox = view
                    .findViewById(R.id.item_category_select);
            categoryNameText.setText(category);
            categoryBox.setChecked(selected);
            // With clicks off, the box only shows state; the OnItemClickListener set up in
            // CategorySource.setupList flips it.
            categoryBox.setClickable(false);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


    }
}
