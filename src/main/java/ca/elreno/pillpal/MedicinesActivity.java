/*
 * Lists the stored meds under a search box. onResume reloads meds from storage each time the
 * screen returns, so adds and edits made elsewhere appear. applyFilter rebuilds filtered from
 * meds, and the adapter reads filtered for both its count and its rows. A tap opens the detail
 * page, a long press opens the editor, and the floating button adds a med.
 */
package ca.elreno.pillpal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** All medications, searchable, tap a row for details. */
public class MedicinesActivity extends AppCompatActivity {

    /**
     * meds holds every stored med; filtered is the matching subset the adapter reads. Both are
     * cleared and refilled in place, never replaced.
     */
    private final List<Med> meds = new ArrayList<>();
    private final List<Med> filtered = new ArrayList<>();
    private RecyclerView rv;
    private TextView empty;
    private MedListAdapter adapter;
    private EditText search;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_medicines);
        setTitle(getString(R.string.my_medicines));
        rv = findViewById(R.id.rv);
        empty = findViewById(R.id.empty);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MedListAdapter();
        rv.setAdapter(adapter);

        search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            // Every text change refilters immediately.
            public void onTextChanged(CharSequence s, int st, int b, int c) { applyFilter(); }
            public void afterTextChanged(Editable e) {}
        });

        findViewById(R.id.fab).setOnClickListener(v -> startActivity(new Intent(this, MedEditActivity.class)));
        Nav.bind(findViewById(R.id.bottom_nav_root), Nav.T_MEDICINES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        meds.clear(); meds.addAll(Med.loadAll(this));
        applyFilter();
        Med.checkLowStock(this);
    }

    private void applyFilter() {
        // A missing search field counts as an empty query, which shows every med.
        String q = (search == null) ? "" : search.getText().toString().toLowerCase().trim();
        filtered.clear();
        for (Med m : meds) {
            // Case-insensitive substring match on display name or note; for example, "asp" matches
            // "Aspirin".
            if (q.isEmpty() || m.displayName().toLowerCase().contains(q) || m.note.toLowerCase().contains(q))
                filtered.add(m);
        }
        // A full refresh, because filtered is rebuilt from scratch on every call.
        adapter.notifyDataSetChanged();
        // The empty message and the list are toggled opposite each other.
        empty.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        rv.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String joinTimes(List<String> ts) {
        // Each time is converted by MainActivity.ampm, and the results are joined with bullet
        // separators.
        return ts.stream().map(MainActivity::ampm).collect(java.util.stream.Collectors.joining("  •  "));
    }

    /**
     * An inner class, so it reads the outer filtered list and starts activities from the outer
     * context.
     */
    class MedListAdapter extends RecyclerView.Adapter<MedListAdapter.VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup p, int vt) {
            return new VH(LayoutInflater.from(MedicinesActivity.this).inflate(R.layout.item_medicine_row, p, false));
        }
        @Override
        public void onBindViewHolder(VH h, int i) {
            // Listeners are set again on every bind, so a recycled row always opens the med it
            // currently shows.
            Med m = filtered.get(i);
            h.name.setText(m.displayName());
            h.dose.setText(m.doseLabel);
            h.time.setText(joinTimes(m.times));
            h.pill.setImageResource(PillArt.res(m.pillColor));
            h.itemView.setOnClickListener(v -> {
                Intent i2 = new Intent(MedicinesActivity.this, MedicineActivity.class);
                i2.putExtra("med_id", m.id);
                startActivity(i2);
            });
            h.itemView.setOnLongClickListener(v -> {
                Intent i2 = new Intent(MedicinesActivity.this, MedEditActivity.class);
                i2.putExtra("med_id", m.id);
                startActivity(i2);
                return true;
            });
        }
        @Override public int getItemCount() { return filtered.size(); }
        class VH extends RecyclerView.ViewHolder {
            TextView name, dose, time; ImageView pill;
            VH(View v) {
                super(v);
                name = v.findViewById(R.id.med_name);
                dose = v.findViewById(R.id.med_dose);
                time = v.findViewById(R.id.med_time);
                pill = v.findViewById(R.id.row_pill);
            }
        }
    }
}
