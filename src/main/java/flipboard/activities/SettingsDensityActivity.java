package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.service.Section;

/**
 * Picks how densely the section of the "sid" extra lays out its items: the section's prominence
 * override, saved with the section. The section compares it when this screen closes.
 */
public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /** The overrides offered; null follows the user's setting. */
    static final String[] DENSITIES = {null, "sparse", "normal", "dense"};
    static final String[] DENSITY_NAMES = {"Default", "Sparse", "Normal", "Dense"};

    Section section;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = manager.user.findSection(getIntent().getStringExtra("sid"));
        if (section == null) {
            finish();
            return;
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, DENSITY_NAMES));
        String current = section.tocSection.prominenceOverrideType;
        for (int i = 0; i < DENSITIES.length; i++) {
            if (current == null ? DENSITIES[i] == null : current.equals(DENSITIES[i])) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(this);
        setContentViewWithActionBar(list, section.getDisplayTitle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        section.tocSection.prominenceOverrideType = DENSITIES[position];
        section.markDirty(true);
        section.saveChanges();
        setResult(RESULT_OK);
        finish();
    }
}
