/*
 * Activity in which the user picks photo categories for the wallpaper. When online, it fetches the
 * category list from the server and shows it in a checkbox list backed by CategoryAdapter. Each
 * tick or untick is written straight into the preferences set under categoryName, which
 * CategoryImageSource reads later. OK returns RESULT_OK with the ComponentName of
 * CategoryPickService, so the caller learns which service supplies photos; Cancel behaves like
 * Back. Offline, it shows a toast and closes at once.
 */
package dranovan.livewallpaper.photoslide.category;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dranovan.livewallpaper.photoslide.R;
import dranovan.livewallpaper.photoslide.source.PickerConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CategorySource extends Activity {
    private ListView listView;
    private Button okButton;
    private Button cancelButton;
    private CategoryAdapter adapter;
    private AutoCompleteTextView searchField;
    private SharedPreferences preferences;
    /**
     * Filled by the asynchronous list load; the adapter holds this same list.
     */
    ArrayList<String> categories;
    /**
     * CategoryAdapter reads this on every bind to set each checkbox; every add or remove replaces
     * it with a fresh copy.
     */
    Set<String> selectedCategories;

    private void initViews() {
        listView = findViewById(R.id.category_list);
        categories = new ArrayList<String>();
        preferences = getSharedPreferences(ImageUtils.CATEGORY_PREFS, MODE_PRIVATE);

        // This is the instance getStringSet returns, and it is only read here; the add and remove
        // methods copy it before any change.
        selectedCategories = preferences.getStringSet("categoryName", new HashSet<String>());
        // The request starts before the buttons are wired, and the list appears only once the
        // response arrives.
        loadCategories();
        okButton = findViewById(R.id.category_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("okButton", "clicked");

                Intent result = new Intent();
                // The selection is already saved; the result only names the service.
                result.putExtra(PickerConstants.SERVICE_NAME, new ComponentName(CategorySource.this, CategoryPickService.class));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        cancelButton = findViewById(R.id.category_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Adds the name to a copy and commits synchronously, so the next read sees the change. Adding
     * a name that is already present leaves the set unchanged.
     */
    final void addCategory(String categoryName) {
        // Copy the stored set; changes to the instance returned by getStringSet are not saved
        selectedCategories = new HashSet<String>(preferences.getStringSet("categoryName", selectedCategories));
        selectedCategories.add(categoryName);
        preferences.edit().putStringSet("categoryName", selectedCategories).commit();

    }

    /**
     * Requests the category list. On a success reply, every category_id is appended and the list
     * is built. A failure or a malformed reply is only printed, which leaves the screen without a
     * list.
     */
    private void loadCategories() {
        com.a.a.a.a client = new com.a.a.a.a();
        com.a.a.a.h params = new com.a.a.a.h();
        params.a("menu", "category_list");
        client.b(ImageUtils.API_URL, params, new com.a.a.a.d() {


            @Override
            public void a(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getString("success").equalsIgnoreCase("T")) {
                        JSONArray contents = new JSONArray(root.getString("contents"));

                        for (int i = 0; i < contents.length(); i++) {

                            JSONObject category = contents.getJSONObject(i);
                            categories.add(category.getString("category_id"));


                        }
                        // Built after all ids are added, so the adapter starts with the full list.
                        setupList();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(Throwable throwable) {
                throwable.printStackTrace();
            }

        });
    }

    /**
     * Removing a name that is not in the set still commits the same set again.
     */
    final void removeCategory(String categoryName) {
        // Copy the stored set; changes to the instance returned by getStringSet are not saved
        selectedCategories = new HashSet<String>(preferences.getStringSet("categoryName", selectedCategories));
        if (selectedCategories.contains(categoryName)) {
            selectedCategories.remove(categoryName);
        }
        preferences.edit().putStringSet("categoryName", selectedCategories).commit();
    }


    final void setupList() {

        // The activity is passed twice: once as the holder of selectedCategories and once as the
        // context.
        adapter = new CategoryAdapter(this, this, android.R.layout.simple_list_item_1, categories);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView categoryNameText = view.findViewById(R.id.item_category_name);
                CheckBox categoryBox = view
                        .findViewById(R.id.item_category_select);
                // Toggles from the checkbox's shown state and saves by the row's visible text, so
                // the label must hold the exact category id.
                if (categoryBox.isChecked()) {
                    categoryBox.setChecked(false);
                    removeCategory(categoryNameText.getText().toString());

                } else {
                    categoryBox.setChecked(true);
                    addCategory(categoryNameText.getText().toString());

                }

            }
        });
        searchField = findViewById(R.id.category_name_search);
        // The same adapter supplies suggestions to the search field, so suggestions come from the
        // loaded category ids.
        searchField.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_picker);

        // Checked before any view setup, so opening the screen offline never starts a request.
        if (!ImageUtils.isNetworkAvailable(this)) {

            Toast.makeText(this, "Network UnAvailable", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            initViews();
        }
    }
}
