/*
 * Holds the views of one key pair row and turns seek bar moves and clear button clicks into calls
 * on its listener, which in the shown code is KeyPairAdapter. The row position is not stored here.
 * Each event reads the Integer tag the adapter sets on itemView at bind time, so the position is
 * current when the event fires.
 */
package hk.alvanor.barcodecamera.keypair;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import hk.alvanor.barcodecamera.R;

class KeyPairViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    KeyPairListener listener;

    TextView indexText;
    Button keyButton;
    TextView delayText;
    AppCompatSeekBar delaySeekBar;
    ImageButton clearButton;

    KeyPairViewHolder(KeyPairListener listener, View itemView) {
        super(itemView);
        this.listener = listener;

        indexText = itemView.findViewById(R.id.settings_key_pair_index);
        keyButton = itemView.findViewById(R.id.settings_key_pair_button);
        delayText = itemView.findViewById(R.id.settings_key_pair_delay);
        delaySeekBar = itemView.findViewById(R.id.settings_key_pair_seek_bar);
        delaySeekBar.setOnSeekBarChangeListener(this);
        clearButton = itemView.findViewById(R.id.settings_key_pair_clear);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each progress step counts as half a second, so progress 3 shows 1.5 and stores 1500 ms.
        // fromUser is ignored, so setProgress during binding also writes the delay back.
        delayText.setText(seekBar.getContext().getString(R.string.settings_key_pair_delay, progress * 0.5f));
        listener.setDelay((Integer)itemView.getTag(), (long)(progress * 1000 * 0.5f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // Removes the entry at the position held in the row's current tag.
        listener.removeAt((Integer)itemView.getTag());
    }

    interface KeyPairListener {
        void removeAt(int position);
        void setDelay(int position, long delay);
    }
}
