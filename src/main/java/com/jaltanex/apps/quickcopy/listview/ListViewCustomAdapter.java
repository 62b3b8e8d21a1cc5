/*
 * Binds StoredData entries to rows of one layout. Text entries (type 0) show their text and a copy
 * button; image entries (type 1) show a bitmap decoded from the stored file path and a
 * clarification button. getView reuses rows through a ViewHolder kept in the row's tag and stamps
 * the item position on each child view's tag. Each click handler reads that tag back and indexes
 * dataSet to find its entry. The list is sorted by the saved preference on construction, in
 * setData and in updateView. Edit, delete and add-to-home-screen are reached through a popup menu
 * on each row.
 */
package com.jaltanex.apps.quickcopy.listview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.jaltanex.apps.quickcopy.AddToHomeScreenHelper;
import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.SharedPrefHandler;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.util.Helper;

import java.util.ArrayList;
import java.util.Comparator;

public class ListViewCustomAdapter extends ArrayAdapter<StoredData> {

    /**
     * Refreshed from AddToHomeScreenHelper whenever a ViewHolder is bound, and read when a row
     * menu opens to decide whether the add-to-home-screen item is shown.
     */
    boolean addToHomeScreenSupported = false;
    /**
     * Same list object handed to the ArrayAdapter superclass, so the adapter's sort, clear and
     * addAll reorder it too and the position tags stay valid indexes into it.
     */
    private ArrayList<StoredData> dataSet;
    Context mContext;

    // View lookup cache
    private class ViewHolder {
        TextView txtText;
        TextView txtTag;
        ImageView imgTag;
        ImageView imgData;
        Button buttonShare;
        Button buttonCopy;
        Button buttonClarification;
        Button buttonMenuMore;
        /**
         * Position of the item this holder was last bound to; every rebind overwrites it together
         * with all the child tags.
         */
        int position;

        /**
         * Runs for both fresh and recycled rows. Re-tagging the children with the current position
         * is what makes a recycled row's buttons act on its new item instead of the one it showed
         * before.
         */
        public void init(View view, int position) {
            txtText = view.findViewById(R.id.text);
            txtTag = view.findViewById(R.id.tag);
            imgTag = view.findViewById(R.id.tag_button);
            imgData = view.findViewById(R.id.imageData);
            buttonShare = view.findViewById(R.id.share_button);
            buttonCopy = view.findViewById(R.id.copy_button);
            buttonClarification = view.findViewById(R.id.clarification_button);
            buttonMenuMore = view.findViewById(R.id.row_menu_button);

            this.position = position;

            // Click handlers cast these Integer tags back to int to look the entry up in dataSet.
            txtText.setTag(position);
            txtTag.setTag(position);
            imgTag.setTag(position);
            imgData.setTag(position);
            buttonShare.setTag(position);
            buttonCopy.setTag(position);
            buttonClarification.setTag(position);
            buttonMenuMore.setTag(position);
            addToHomeScreenSupported = AddToHomeScreenHelper.isAddToHomeScreenFeatureSupported(mContext);
        }
    }

    /**
     * Sorts immediately so the first display already follows the saved sort preference.
     */
    public ListViewCustomAdapter(ArrayList<StoredData> data, Context context) {
        super(context, R.layout.row_item_textlist_view, data);
        this.dataSet = data;
        this.mContext=context;
        sortDataSet();
    }

    public void setData(ArrayList<StoredData> data){
        // dataSet stays the adapter's own list, so its rows are replaced in place.
        clear();
        addAll(data);
        sortDataSet();
    }

    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StoredData dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View view;


        // Listeners are attached only once, when a row is first inflated. They stay correct after
        // recycling because they read the position from the view tag at click time instead of
        // capturing it.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_item_textlist_view, parent, false);

            viewHolder.init(view, position);
            initListeners(viewHolder);

            view.setTag(viewHolder);
        } else {
            // The holder was stored in the row's tag when the row was created; init refreshes its
            // position tags for the new item.
            viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.init(convertView, position);
            view = convertView;

        }

        lastPosition = position;

        // Type 0 is text and type 1 is an image whose text field holds a file path. Any other type
        // value leaves the visibilities as they were set for the row before.
        switch (dataModel.getType()) {
            case 0: {
                viewHolder.txtText.setText(dataModel.getText());
                view.findViewById(R.id.text).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imageData).setVisibility(View.GONE);
                view.findViewById(R.id.copy_button).setVisibility(View.VISIBLE);
                view.findViewById(R.id.clarification_button).setVisibility(View.GONE);
                break;
            }
            case 1: {
                // The file is decoded again on every bind; an unreadable path gives a null bitmap.
                Bitmap bmp = BitmapFactory.decodeFile(dataModel.getText());
                viewHolder.imgData.setImageBitmap(bmp);

                view.findViewById(R.id.imageData).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text).setVisibility(View.GONE);
                view.findViewById(R.id.copy_button).setVisibility(View.GONE);
                view.findViewById(R.id.clarification_button).setVisibility(View.VISIBLE);
                break;
            }
        }

        // Runs for both types, so an image row's hidden text view holds the file path.
        viewHolder.txtText.setText(dataModel.getText());
        viewHolder.txtTag.setText(dataModel.getTag());
        // The tag icon comes from the drawable resource id that the entry's TagColorData supplies.
        viewHolder.imgTag.setImageResource(dataModel.getTagColorData().getTagColorResourceID());

        return view;
    }

    /**
     * Tapping the text and the copy button both copy. Tapping the image opens a preview popup. The
     * clarification button explains that images cannot be copied and offers to share instead.
     */
    public void initListeners(ViewHolder viewHolder)
    {
        viewHolder.txtText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                copyHelper(v);
            }
        });

        viewHolder.imgData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                imageShareHelper(v);
            }
        });

        viewHolder.buttonCopy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                copyHelper(v);
            }
        });

        viewHolder.buttonClarification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                imageCopyClarificationHelper(v);
            }
        });

        viewHolder.buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                shareHelper(v);
            }
        });

        viewHolder.buttonMenuMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // This listener is set only on the row menu button, so the first case is the one
                // that runs.
                switch (v.getId()) {
                    case R.id.row_menu_button: {
                        PopupMenu menu = new PopupMenu(mContext, v);
                        menu.getMenuInflater().inflate(R.menu.menu_more, menu.getMenu());
                        // Uses the support flag from the most recent holder bind to hide and
                        // disable the home-screen item.
                        if(!addToHomeScreenSupported)
                        {
                            menu.getMenu().findItem(R.id.menu_more_add_to_home_screen).setEnabled(false);
                            menu.getMenu().findItem(R.id.menu_more_add_to_home_screen).setVisible(false);
                        }

                        menu.show();

                        // The listener is attached after show(); it still receives every choice,
                        // because an item can only be picked once the menu is on screen. Each
                        // handler gets the menu button, whose tag holds the row position.
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_more_edit: {
                                        editHelper(v);
                                        break;
                                    }
                                    case R.id.menu_more_delete: {
                                        deleteHelper(v);
                                        break;
                                    }
                                    case R.id.menu_more_add_to_home_screen: {
                                        addToHomeScreenHelper(v);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                                // Returning true marks every item click as handled, including
                                // unknown ids.
                                return true;
                            }
                        });
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    public void updateView()
    {
        sortDataSet();
        notifyDataSetChanged();
    }

    /**
     * ArrayAdapter.sort sorts the backing list and notifies observers. A preference matching
     * neither constant leaves the current order.
     */
    void sortDataSet()
    {
        //sort by the order set by the user
        int sortBy = SharedPrefHandler.getSortBy(this.getContext());
        if (sortBy == SharedPrefHandler.SORT_BY_TAG_NAME) {
            sort(new Comparator<StoredData>() {
                @Override
                public int compare(StoredData storedData, StoredData t1) {
                    // String.compareTo orders by character code and is case-sensitive, so a tag
                    // "Zeta" sorts before "alpha" because 'Z' (90) is less than 'a' (97).
                    return storedData.getTag().compareTo(t1.getTag());
                }
            });

        }
        else if (sortBy == SharedPrefHandler.SORT_BY_DEFAULT) {
            sort(new Comparator<StoredData>() {
                @Override
                public int compare(StoredData storedData, StoredData t1) {
                    // Ascending id; Integer.compare avoids the overflow that subtracting ids of
                    // opposite sign could hit.
                    return Integer.compare(storedData.getId(), t1.getId());
                }
            });

        }
    }

    /**
     * Copies only text entries; for image entries nothing happens, since their text field is a
     * file path. The clip label comes from a string resource, and a short toast confirms the copy.
     */
    void copyHelper(View v) {

        if(v.getTag() == null)
            return;

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        if (sd.getType() == 0)
        {
            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getContext().getString(R.string.copied_text), sd.getText());
            clipboard.setPrimaryClip(clip);


            Toast.makeText(mContext, mContext.getResources().getText(R.string.text_copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown in place of a copy for image rows. Yes passes the same tagged view to shareHelper and
     * then dismisses; No only dismisses. Because the dialog is cancelable, back also closes it.
     */
    void imageCopyClarificationHelper(final View v) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());

        alertDialog.setMessage(R.string.image_copy_not_supported_message);

        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(R.string.Yes,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                shareHelper(v);
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Chooses by type: text entries are shared as text and images by their stored path; any other
     * type does nothing.
     */
    void shareHelper(final View v) {

        if(v.getTag() == null)
            return;

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        String text = sd.getText();

        if (sd.getType() == 0)
        {
            Helper.shareTextExcludingSelfApp(this.mContext, text);
        }
        else if (sd.getType() == 1)
        {
            Helper.shareImageExcludingSelfApp(this.mContext, text);
        }
    }

    /**
     * Sends the entry's fields as extras under the keys the details activities read. Image entries
     * send their path as EXISTING_PATH instead of EXISTING_TEXT.
     */
    void editHelper(View v) {

        if(v.getTag() == null)
            return;

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        if (sd.getType() == 0) {
            // Existing text - go to edit activity
            Intent intent = new Intent(mContext, ListViewTextDetailsActivity.class);
            intent.putExtra("EXISTING_ID", sd.getId());
            intent.putExtra("EXISTING_TEXT", sd.getText());
            intent.putExtra("EXISTING_TEXT_TAG", sd.getTag());
            // Only the raw colour value is sent; the editor rebuilds a TagColorData from it.
            intent.putExtra("EXISTING_TEXT_TAG_COLOR", sd.getTagColorData().getTagColor());
            // NEW_TASK lets startActivity work when mContext is not an Activity; together with
            // MULTIPLE_TASK the editor is always started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
        else if (sd.getType() == 1)
        {

            // Existing image - go to edit activity
            Intent intent = new Intent(mContext, ListViewImageDetailsActivity.class);
            intent.putExtra("EXISTING_ID", sd.getId());
            intent.putExtra("EXISTING_PATH", sd.getText());
            intent.putExtra("EXISTING_TEXT_TAG", sd.getTag());
            intent.putExtra("EXISTING_TEXT_TAG_COLOR", sd.getTagColorData().getTagColor());

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            mContext.startActivity(intent);
        }
    }

    void addToHomeScreenHelper(View v) {

        if(v.getTag() == null)
            return;

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        // Hands the whole entry to AddToHomeScreenHelper.
        AddToHomeScreenHelper.addShortcutToHomeScreen(mContext, sd);
    }

    /**
     * Deletes the entry from the database by id and then starts MainActivity instead of touching
     * the adapter, so the list shown afterwards comes from what MainActivity loads.
     */
    void deleteHelper(View v) {

        if(v.getTag() == null)
            return;

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        StoredDataDbHandler storedDataDbHandler = new StoredDataDbHandler(mContext);
        storedDataDbHandler.DeleteStoredData(sd.getId());

        // Reload the main activity to refresh the list
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Shows the full image in an untitled dialog with its own share button; the file is decoded
     * again from the stored path.
     */
    void imageShareHelper(View v) {

        int listPosition = (int)v.getTag();

        StoredData sd = dataSet.get(listPosition);

        Dialog popupDialog = new Dialog(v.getContext());
        // requestFeature has to run before setContentView below, because the window rejects
        // feature requests once content has been added.
        popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) v.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup root's layout parameters are not applied.
        final View popupView = layoutInflater.inflate(R.layout.activity_image_popup, null);

        ImageView iv = popupView.findViewById(R.id.popupImage);

        String strFilePath = sd.getText();
        Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
        iv.setImageBitmap(bmp);
        Button btnShare = popupView.findViewById(R.id.sharePopupImageButton);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked button's context; strFilePath can be captured because it is
                // never reassigned.
                Helper.shareImageExcludingSelfApp(v.getContext(), strFilePath);
            }
        });

        popupDialog.setContentView(popupView);

        popupDialog.show();
    }

}
