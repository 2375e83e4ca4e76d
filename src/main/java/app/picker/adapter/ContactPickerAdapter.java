/*
 * Loads every phone-number row of the contacts provider at construction, sorted by display name,
 * into TransferInfo objects, and shows each with its name and number. Selection lives only in
 * selectedContacts, which the activity reads; a tap adds or removes the contact object and flips
 * the row's overlay. Because the query runs over phone rows, a contact with several numbers
 * appears once per number. The context must be a ContactPickerActivity, whose empty text is shown
 * when nothing loads.
 */
package app.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.ContactPickerActivity;

import app.state.TransferInfo;

import java.util.ArrayList;

/**
 * Lists the phone's contacts and tracks which ones the user picks. A contact travels as a
 * TransferInfo with its name, phone number and row id, as ContactReceiveActivity reads the
 * contacts back.
 */
public class ContactPickerAdapter extends RecyclerView.Adapter<ContactPickerAdapter.ContactViewHolder> {

    private Context context;
    private ArrayList<TransferInfo> contacts = new ArrayList<>(); // all contacts on the device
    public ArrayList<TransferInfo> selectedContacts = new ArrayList<>(); // the contacts picked

    public ContactPickerAdapter(Context context) {
        this.context = context;
        loadContacts();
        if (contacts.size() == 0) {
            ((ContactPickerActivity) context).emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void loadContacts() {
        // _ID here is the id of the phone data row, not of the contact; DISPLAY_NAME is read from
        // the same row.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID};
        // The provider sorts ascending by name, so the list needs no sorting afterwards.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty, and the constructor then shows the empty text.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            TransferInfo contact = new TransferInfo();
            contact.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
            contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            contacts.add(contact);
        }
        cursor.close();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        TransferInfo contact = contacts.get(position);
        holder.iconView.setImageResource(R.drawable.ic_contact);
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhoneNumber());
        // contains and remove compare with TransferInfo.equals. The objects added here are the
        // same instances held in contacts, so a selected contact is matched again on later binds.
        holder.selectedOverlay.setVisibility(selectedContacts.contains(contact) ? View.VISIBLE : View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferInfo picked = contacts.get(holder.getAdapterPosition());
                // remove returns whether the contact was present, so one call both tests and
                // deselects; there is no cap on how many contacts can be picked.
                if (selectedContacts.remove(picked)) {
                    holder.selectedOverlay.setVisibility(View.GONE);
                } else {
                    selectedContacts.add(picked);
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_files_view, parent, false);
        return new ContactViewHolder(v);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView phoneView;
        private RelativeLayout selectedOverlay;
        private RelativeLayout itemLayout;

        public ContactViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.audio_layout);
            selectedOverlay = view.findViewById(R.id.selected_audio_view);
            iconView = view.findViewById(R.id.audio_icon);
            nameView = view.findViewById(R.id.audio_name);
            // The layout is the audio row, so its audio-named ids are reused here: the size view
            // shows the phone number.
            phoneView = view.findViewById(R.id.audio_size);
        }
    }
}
