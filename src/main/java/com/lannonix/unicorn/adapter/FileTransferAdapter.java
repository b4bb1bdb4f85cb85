/*
 * ArrayAdapter over RyFileSession objects that shows each transfer's file name, a percent label
 * and a progress bar. The constructor starts with an empty backing list, so items arrive through
 * the inherited ArrayAdapter methods. getRichFile picks the first file element out of a message's
 * rich text. getView looks up its child views on every bind instead of caching them.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.progressbar.SaundProgressBar;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import org.androidannotations.annotations.EBean;

@EBean
public class FileTransferAdapter extends ArrayAdapter<RyFileSession> {

    @Inject
    RyFileSessionManager fileSessionManager;

    @Inject
    public FileTransferAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout rather than relying on
        // ArrayAdapter's.
        super(context, 0, new ArrayList<RyFileSession>());
    }

    /**
     * Returns the first RyRichFile in element order, or null when the message has none.
     */
    private RyRooyeeRichText.RyRichFile getRichFile(RyMessage message) {
        RyRooyeeRichText.RyRichFile fileElement = null;
        Collection<RyRooyeeRichText.RyRichElement> elements = message.getRichText().getElements();

        for (RyRooyeeRichText.RyRichElement element : elements) {
            if (element instanceof RyRooyeeRichText.RyRichFile) {
                fileElement = (RyRooyeeRichText.RyRichFile) element;
                break;
            }
        }
        return fileElement;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the row view is reused; the three children are found again below on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_file_transfer, parent, false);
        }

        RyFileSession fileSession = getItem(position);

        TextView fileNameView = (TextView) convertView.findViewById(R.id.file_name);
        TextView fileStateView = (TextView) convertView.findViewById(R.id.file_state);
        SaundProgressBar fileProgressBar = (SaundProgressBar) convertView.findViewById(R.id.file_progress);

        fileNameView.setText(fileSession.getFileName());
        // The label rounds while the bar truncates; for example, progress 42.6 shows "43%" with
        // the bar at 42.
        fileStateView.setText(String.format("%d%%", Math.round(fileSession.getProgress())));
        fileProgressBar.setProgress((int) fileSession.getProgress());

        return convertView;
    }
}
