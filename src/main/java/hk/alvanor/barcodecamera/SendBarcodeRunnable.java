package hk.alvanor.barcodecamera;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import hk.alvanor.barcodecamera.keypair.KeyPair;

/**
 * Builds the final text and types it into the focused field, followed by the chosen delimiter.
 */
class SendBarcodeRunnable implements Runnable {
    final BarcodeKeyboardService service;

    SendBarcodeRunnable(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // pendingText is cleared before sending, so a repeated run for the same scan sends
        // nothing.
        if (service.pendingText.length() > 0) {
            // The order is front timestamp, prefix, barcode, suffix, back timestamp. For example,
            // prefix "A-", barcode "x1", suffix "-Z" and capitalMode 2 give "A-X1-Z".
            String text = "";

            // Insert any timestamp
            if (service.timestampEnabled && service.timestampPosition.equals("front"))
                text += service.buildTimestamp();

            // Insert the prefix, if any
            if (service.prefix.length() > 0)
                text += service.prefix;

            if (!service.removeCharacters.isEmpty())
                service.pendingText = service.pendingText.replaceAll(service.removeCharacters, "");

            // capitalMode 1 lower-cases, any higher value upper-cases, and 0 or less leaves the
            // text unchanged.
            text += service.capitalMode > 0 ?
                    (service.capitalMode == 1 ? service.pendingText.toLowerCase() : service.pendingText.toUpperCase())
                    : service.pendingText;

            // Reset the barcode
            service.pendingText = "";

            // Insert the suffix if set
            if (service.suffix.length() > 0)
                text += service.suffix;

            // Append timestamp to end
            if (service.timestampEnabled && service.timestampPosition.equals("back"))
                text += service.buildTimestamp();

            service.inputConnection = service.getCurrentInputConnection();

            if(service.inputConnection != null) {
                if(service.selectedTextLength > 0) {
                    // Deletes the text that was selected when the scanner opened, which the field
                    // still selects, then resets the count so it is used once.
                    service.inputConnection.commitText("", 1);

                    service.selectedTextLength = 0;
                }

                // Type the text as key events of the virtual keyboard
                KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                KeyEvent[] ke = kcm.getEvents(text.toCharArray());

                for(KeyEvent k : ke)
                    service.inputConnection.sendKeyEvent(k);

                // Send the configured delimiter
                switch (Integer.parseInt(service.delimiter)) {
                    case 1: { service.sendKeyCode(KeyEvent.KEYCODE_ENTER); break; }
                    case 2: { service.sendKeyCode(KeyEvent.KEYCODE_TAB); break; }
                    case 3: { service.sendKeyCode(KeyEvent.KEYCODE_SPACE); break; }
                    case 4: { service.sendKeyCode(KeyEvent.KEYCODE_COMMA); break; }
                    case 5: { service.sendKeyCode(KeyEvent.KEYCODE_PERIOD); break; }
                    case 6: { service.sendKeyCode(KeyEvent.KEYCODE_SEMICOLON); break; }
                    case 7: {
                        // Committed as text instead of a key code.
                        service.commitText("\"");

                        break;
                    }
                    case 8: { // Custom
                        // Each key waits its own delay before the next one. An interrupt skips the
                        // rest of that wait.
                        for(KeyPair pair : service.customDelimiterKeys) {
                            try {
                                service.sendKeyCode(pair.keyCode);

                                Thread.sleep(pair.delay);
                            } catch (InterruptedException e) {}
                        }

                        break;
                    }
                }

                // Start the next scan when continuous scanning is on
                if(service.continuousScan && !service.nextScanPending)
                    service.new NextScanTask().execute(true);
            }
        }
    }
}
