/*
 * Backs a RecyclerView list of key pairs. setKeyPairs must run before the list is shown or
 * changed, because every list-reading method uses the list it stores, and it edits the caller's
 * list in place. Each row's holder reports clear clicks and seek bar moves back through
 * KeyPairListener, and those calls edit the shared list. serialize turns the list into the
 * semicolon string that FunctionKeys.parseKeyPairs reads back.
 */
package hk.alvanor.barcodecamera.keypair;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import hk.alvanor.barcodecamera.R;

import java.util.List;

public class KeyPairAdapter extends RecyclerView.Adapter<KeyPairViewHolder> implements KeyPairViewHolder.KeyPairListener {
    private Context context;
    private List<KeyPair> keyPairs;

    public KeyPairAdapter(Context context) {
        this.context = context;
    }

    public void setKeyPairs(List<KeyPair> keyPairs) {
        this.keyPairs = keyPairs;
        notifyDataSetChanged();
    }

    public void addDefaultKeyPair(int keyCode) {
        addKeyPair(keyCode, 1000);
    }

    private void addKeyPair(int keyCode, long delay) {
        // Caps the list at 10 entries. An eleventh add shows a toast and leaves the list
        // unchanged.
        if (keyPairs.size() < 10) {
            keyPairs.add(new KeyPair(keyCode, delay));
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, R.string.settings_key_pair_limit_reached, Toast.LENGTH_SHORT).show();
        }
    }

    public String serialize() {
        String serialized = "";
        for (int i = 0; i < keyPairs.size(); i++) {
            // Example: pairs (66,1000) and (61,500) give "66,1000;61,500", with no trailing
            // semicolon. An empty list gives "".
            serialized += keyPairs.get(i).keyCode + "," + keyPairs.get(i).delay;
            if (i < keyPairs.size() - 1)
                serialized += ";";
        }
        return serialized;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so after a removal every later row takes a new id.
        return position;
    }

    @Override
    public KeyPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(KeyPairViewHolder holder, int position) {
        bindKeyPairView(holder, position);
    }

    @Override
    public int getItemCount() {
        return keyPairs.size();
    }

    //==> KeyPairViewHolder.KeyPairListener

    @Override
    public void removeAt(int position) {
        // Every row is rebound after the removal, which refreshes the position tags that later
        // seek bar and clear events read.
        keyPairs.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void setDelay(int position, long delay) {
        // Only the model changes and no notify is sent, because the row that raised the event has
        // already updated its own text and seek bar.
        keyPairs.get(position).delay = delay;
    }

    //==> RecyclerView inner methods

    public KeyPairViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.settings_key_pair, parent, false);
        return new KeyPairViewHolder(this, view);
    }

    public void bindKeyPairView(KeyPairViewHolder holder, int position) {
        // KeyPairViewHolder reads this tag to tell the listener which entry to edit or remove, so
        // it must be set on every bind.
        holder.itemView.setTag(position);
        holder.indexText.setText(context.getString(R.string.settings_key_pair_index, position + 1));
        String keyCode = KeyEvent.keyCodeToString(keyPairs.get(position).keyCode);
        // keyCodeToString names start with the 8-character prefix "KEYCODE_", so "KEYCODE_ENTER"
        // shows as "ENTER". Codes without a name come back as plain numbers.
        holder.keyButton.setText(keyCode.startsWith("KEYCODE_") ? (keyCode.substring(8, keyCode.length())) : ("KEYCODE_" + keyPairs.get(position).keyCode));
        // Shows the delay in seconds, so 1500 ms displays as 1.5.
        holder.delayText.setText(context.getString(R.string.settings_key_pair_delay, (float)keyPairs.get(position).delay / 1000));
        // Each seek bar step is 500 ms, so 1500 ms becomes progress 3. Integer truncation drops
        // any remainder below a step, so 1200 ms shows as 2.
        holder.delaySeekBar.setProgress((int)((float)keyPairs.get(position).delay / 500));
    }
}
