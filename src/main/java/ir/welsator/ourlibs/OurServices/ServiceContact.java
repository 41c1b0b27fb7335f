/*
 * Builds a list of contact rows from ModelContact entries. Each row shows an icon chosen by the
 * contact's type and the contact's text, and a tap starts the matching system action. ini inflates
 * the outer layout once and keeps its holder. Each setData call clears that holder and adds one
 * new ContactRow per entry, so the whole list is replaced. The type strings "tel", "mobile", "web"
 * and "email" pick both the icon and the tap action; any other type gets a hidden icon, and a tap
 * on it does nothing.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.welsator.ourlibs.R;

import java.util.List;

public class ServiceContact extends LinearLayout {
    LinearLayout holder;
    Context context;

    public ServiceContact(Context context) {
        super(context);
        this.context = context;
        ini();
    }

    public ServiceContact(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ini();
    }

    /**
     * Both constructors call this, so holder is found before any setData call. Inflating with this
     * as root makes the layout's views children of this view.
     */
    public void ini() {
        View view = View.inflate(context, R.layout.our_contact, this);
        holder = view.findViewById(R.id.llcontactHolder);

    }


    public void setData(List<ModelContact> modelContacts) {
        // Clearing first makes setData replace rows instead of appending to them; a null list
        // leaves the holder empty.
        holder.removeAllViews();
        if (modelContacts != null) {
            for (ModelContact contact : modelContacts) {
                // The row keeps the outer context, and its tap handler starts activities from that
                // context.
                ContactRow row = new ContactRow(context);
                row.setData(contact);
                holder.addView(row);
            }
        }
    }

    class ContactRow extends LinearLayout {
        ImageView icon;
        LinearLayout holder;
        TextView text;
        Context context;

        public ContactRow(Context context) {
            super(context);
            this.context = context;
            ini();
        }

        public ContactRow(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            ini();
        }

        public void ini() {
            View view = View.inflate(context, R.layout.our_contact_row, this);
            icon = view.findViewById(R.id.ivIcon);
            text = view.findViewById(R.id.tvText);
            holder = view.findViewById(R.id.holder);
        }

        /**
         * The listener captures the final contact and reads its type again at tap time, so icon
         * and action come from the same type string.
         */
        public void setData(final ModelContact contact) {
            switch (contact.getType()) {
                case "tel":
                    icon.setImageResource(R.drawable.tel);
                    break;

                case "mobile":
                    icon.setImageResource(R.drawable.phone);
                    break;

                case "web":
                    icon.setImageResource(R.drawable.web);
                    break;

                case "email":
                    icon.setImageResource(R.drawable.email);
                    break;
                // Unknown types keep a tel image but set it INVISIBLE; unlike GONE, the icon still
                // takes its space in the row.
                default:
                    icon.setImageResource(R.drawable.tel);
                    icon.setVisibility(INVISIBLE);
            }
            text.setText(contact.getText());
            // The listener goes on the inner holder view, not on the row itself, so only taps
            // landing in that view fire it.
            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // This switch has no default, so a tap on an unknown type starts nothing.
                    switch (contact.getType()) {
                        case "tel":
                            String number = contact.getText();
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                            context.startActivity(intent);
                            break;

                        // Mobile numbers take the same dial path as tel; only their icon differs.
                        case "mobile":
                            number = contact.getText();
                            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                            context.startActivity(intent);
                            break;

                        case "web":
                            intent = new Intent(Intent.ACTION_VIEW);
                            // A plain domain with no scheme gets http://, as a browser's address bar
                            // does; with none, no activity would handle it and startActivity would
                            // throw ActivityNotFoundException.
                            Uri url = Uri.parse(contact.getText());
                            intent.setData(url.getScheme() == null ? Uri.parse("http://" + contact.getText()) : url);
                            context.startActivity(intent);
                            break;

                        case "email":
                            // The mailto URI carries the address, the subject and body extras are
                            // fixed texts, and createChooser lets the user pick the mail app on
                            // each tap.
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.getText(), null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "موضوع");
                            intent.putExtra(Intent.EXTRA_TEXT, "متن ایمیل");
                            context.startActivity(Intent.createChooser(intent, "Send email..."));
                            break;
                    }

                }
            });

        }
    }

}
