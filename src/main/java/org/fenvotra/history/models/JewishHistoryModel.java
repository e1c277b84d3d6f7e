/*
 * Supplies one page of an infinite pager that shows history entries for a single day, offset from
 * the calendar wrapper's date by the page index. getLayout inflates and caches the page,
 * setContent writes the Gregorian and Hebrew header, and fillContent(HebrewDate) delivers the
 * entries: they are held in mTitles until the list exists, then bound through ContentItemAdapter.
 * Until entries arrive, the page shows a loading overlay, and shift and assign move entries
 * between page models. Each row expands when its header is tapped, with at most one row open at a
 * time; its share icon sends the entry as plain text through a chooser, and its links open in a
 * Custom Tab or the activity's web view.
 */
package org.fenvotra.history.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.icu.util.HebrewCalendar;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.dto.Link;
import org.fenvotra.history.observablescrollview.ObservableListView;
import org.fenvotra.infiniteviewpager.adapter.InfinitePagerAdapter;
import org.fenvotra.infiniteviewpager.interfaces.IInfiniteViewPagerModel;

import ru.belvonia.android.library.wheel.CalendarWrapper;

import static org.fenvotra.history.ApplicationWrapper.*;

public class JewishHistoryModel implements IInfiniteViewPagerModel {
    private final FragmentActivity mActivity;
    private final CalendarWrapper mCalendarWrapper;
    /**
     * Page offset set by init; every date here is the calendar date plus (mIndex - 1) days, so
     * index 1 is that date itself, 0 the day before and 2 the day after.
     */
    private int mIndex;
    private View mView;
    private View mListHeaderView;
    private ObservableListView mListView;
    private RelativeLayout mEmptyView;
    private RelativeLayout mContentOverlay;
    /**
     * Entries for this page; null until they are delivered by fillContent(HebrewDate) or copied
     * from another model by assign.
     */
    private ArrayList<ContentItem> mTitles;

    /**
     * Fills the header as short weekday, Hebrew day, Hebrew month name, Hebrew year, then short
     * Gregorian month and day in parentheses.
     */
    private final static String headerTemplate = "%s, %d %s, %d (%s. %d)";
    /**
     * Relative link URLs are appended to the portal host, both for the links shown in rows and for
     * the links in shared text.
     */
    private final static String linkTemplate = "https://www.history-portal.example%s";

    /**
     * Stores the list and rebuilds the page only when the list is non-null and the view exists;
     * otherwise the list waits for getLayout to bind it.
     */
    private void setListViewTitles(ArrayList<ContentItem> titles)
    {
        mTitles = titles;
        if(mTitles != null && mListView != null) {
            fillContent();
        }
    }

    public static class ContentItem{
        String mHeader;
        String mText1;
        List<Link>links;

        public ContentItem(String header, String text1, List<Link>links) {
            mHeader = header;
            mText1 = text1;
            this.links = links;
        }

        public String getHeader()
        {
            return mHeader;
        }


    }

   /**
    * Holds the views of one row. The row itself is the tag of the header layout, and this holder
    * is the tag of the row, so a header click can reach its holder.
    */
   private class ViewHolder {
        public View view;
        public View parentView;
        public TextView mHeader;
        public View shareView;
        public View childView;
        public TextView mText1;
        public LinearLayout linksLayout;
        boolean expanded = false;
        /**
         * Flips the body and share icon together and returns the new state, taken from the body's
         * actual visibility rather than from a stored flag.
         */
        public boolean switchView()
        {
            if(expanded)
            {
                childView.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
            }
            else
            {
                childView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
            }
            expanded = childView.getVisibility() == View.VISIBLE;
            return expanded;
        }
    }
    /**
     * Builds the rows for one page and handles clicks on the header, the share icon and the share
     * layout; expandedView is the row that is currently open.
     */
    private class ContentItemAdapter extends ArrayAdapter<ContentItem> implements View.OnClickListener {

        private Context mContext;
        private Date mDate;
        /**
         * Day offset used to rebuild the share date, with the same (mIndex - 1) rule as the page
         * header.
         */
        private int mIndex;
        private View expandedView = null;

        /**
         * This constructor leaves mDate null, and the share handler passes mDate to
         * Calendar.setTime, so fillContent uses the four-argument form.
         */
        public ContentItemAdapter(Context context, List<ContentItem> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        public ContentItemAdapter(Context context, List<ContentItem> objects, Date date, int index) {
            super(context, 0, objects);
            mContext = context;
            mDate = date;
            mIndex= index;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder = null;
            ContentItem currentItem = getItem(position);
            View listItem = convertView;


            // A row is reused only for the entry it was built for, which its share icon carries.
            if(listItem == null || ((ViewHolder) listItem.getTag()).shareView.getTag() != currentItem) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.jewishhistoryfragment_list_item, parent, false);
                listItem.setPadding(STATUS_BAR_LEFT_MARGIN, 0,STATUS_BAR_RIGHT_MARGIN, 0);
                // The relative padding is applied after the absolute padding so that start and end
                // follow the layout direction on right-to-left locales.
                listItem.setPaddingRelative(STATUS_BAR_LEFT_MARGIN, 0,STATUS_BAR_RIGHT_MARGIN, 0);
                listItem.findViewById(R.id.innerlayout).setPadding(STATUS_BAR_LEFT_MARGIN, 0,STATUS_BAR_RIGHT_MARGIN, 0);
                listItem.findViewById(R.id.innerlayout).setPaddingRelative(STATUS_BAR_LEFT_MARGIN, 0,STATUS_BAR_RIGHT_MARGIN, 0);
                holder = new ViewHolder();
                // A page with exactly one entry shows it already open and records it as the
                // expanded row, so the next header tap on another row has something to collapse.
                if(position == 0 && mTitles.size() == 1)
                {
                    holder.expanded = true;
                    expandedView = listItem;
                }
                holder.parentView = listItem.findViewById(R.id.headerlayout);
                holder.parentView.setOnClickListener(this);
                // The header keeps a reference to its row so that onClick can go from the tapped
                // view to the row's ViewHolder.
                holder.parentView.setTag(listItem);
                LayoutParams layoutParams = (LayoutParams) holder.parentView.getLayoutParams();
                holder.mHeader = listItem.findViewById(R.id.headertext);
                LayoutParams headertextLayoutParams= (LayoutParams) holder.mHeader.getLayoutParams();
                headertextLayoutParams.leftMargin = STATUS_BAR_LEFT_MARGIN;
                // The right or end margin equals the share area's width, which keeps long header
                // text from running under the share icon.
                headertextLayoutParams.rightMargin = JEWISHHISTORY_CONTENT_SHARE_SIZE;
                headertextLayoutParams.setMarginStart(STATUS_BAR_LEFT_MARGIN);
                headertextLayoutParams.setMarginEnd(JEWISHHISTORY_CONTENT_SHARE_SIZE);
                holder.mHeader.setTextSize(JEWISHHISTORY_CONTENT_HEADER_TEXT_SIZE);
                holder.mHeader.setText(currentItem.mHeader);
                ViewGroup.LayoutParams sharelayoutParams= holder.parentView.findViewById(R.id.sharelayout).getLayoutParams();
                sharelayoutParams.width = JEWISHHISTORY_CONTENT_SHARE_SIZE;
                holder.parentView.findViewById(R.id.sharelayout).setOnClickListener(this);
                // Both share views carry the entry so that onClick can read it without knowing the
                // list position.
                holder.parentView.findViewById(R.id.sharelayout).setTag(currentItem);
                holder.shareView = holder.parentView.findViewById(R.id.shareimage);
                LayoutParams shareimageLayoutParams = (LayoutParams) holder.shareView.getLayoutParams();
                shareimageLayoutParams.width = shareimageLayoutParams.height = JEWISHHISTORY_CONTENT_SHARE_SIZE;
                holder.shareView.setTag(currentItem);
                holder.shareView.setOnClickListener(this);
                holder.childView = listItem.findViewById(R.id.child);
                LayoutParams childLayoutParams = (LayoutParams) holder.childView.getLayoutParams();
                childLayoutParams.bottomMargin = JEWISHHISTORY_CONTENT_BOTTOM_MARGIN;
                childLayoutParams.leftMargin = STATUS_BAR_LEFT_MARGIN;
                // Rows other than the single-entry case start collapsed, with both the body and
                // the share icon hidden.
                if(!holder.expanded) {
                    holder.shareView.setVisibility(View.GONE);
                    holder.childView.setVisibility(View.GONE);
                }
                holder.mText1 = listItem.findViewById(R.id.text_1);
                LayoutParams text_1_LayoutParams= (LayoutParams) holder.mText1.getLayoutParams();
                text_1_LayoutParams.topMargin = JEWISHHISTORY_CONTENT_TEXT_TOP_MARGIN;
                text_1_LayoutParams.bottomMargin = JEWISHHISTORY_CONTENT_TEXT_BOTTOM_MARGIN;
                holder.mText1.setTextSize(JEWISHHISTORY_CONTENT_TEXT_SIZE);
                // Entry text and link titles are HTML and are rendered as spans rather than shown
                // as raw markup.
                holder.mText1.setText(Html.fromHtml(currentItem.mText1));
                ((TextView)listItem.findViewById(R.id.links)).setTextSize(JEWISHHISTORY_CONTENT_LINKS_TEXT_SIZE);
                holder.linksLayout = listItem.findViewById(R.id.linksLayout);
                // Each link becomes an underlined TextView added below the text; with no links the
                // whole links block is hidden.
                if(currentItem.links != null && currentItem.links.size() > 0) {
                    for (Link link : currentItem.links) {
                        TextView reference = new TextView(getContext());
                        reference.setText(Html.fromHtml(link.getTitle()), TextView.BufferType.SPANNABLE);
                        reference.setTextColor(ContextCompat.getColor(mContext, R.color.clr_jewishhistory_content_link_text));
                        reference.setPaintFlags(reference.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        reference.setTag(link);
                        reference.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Link tag = (Link) v.getTag();
                                String fullLink = String.format(linkTemplate, tag.getUrl());
                                // A URL built from linkTemplate contains the portal host, so it
                                // opens in a Custom Tab; other URLs go to the activity's web-view
                                // fragment, which requires mActivity to be a
                                // JewishHistoryActivity.
                                if (fullLink.contains("history-portal.example")) {
                                    openInModalBrowserWithContext(mActivity, fullLink);
                                } else
                                    ((JewishHistoryActivity) mActivity).displayView(JewishHistoryActivity.WEB_VIEW_LINK_FRAGMENT, fullLink, tag.getTitle());
                            }
                        });
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, JEWISHHISTORY_CONTENT_LINK_TOP_MARGIN, 0, JEWISHHISTORY_CONTENT_LINK_BOTTOM_MARGIN);
                        params.setMarginStart(0);
                        params.setMarginEnd(0);
                        reference.setTextSize(JEWISHHISTORY_CONTENT_LINK_TEXT_SIZE);
                        holder.linksLayout.addView(reference, params);
                    }
                }
                else
                {
                    holder.linksLayout.setVisibility(View.GONE);
                }
                // The holder is attached to the row last, once every view it refers to has been
                // set up; the reuse test above reads it back through this tag.
                listItem.setTag(holder);
                holder.view = listItem;

            }
            else {
                holder = (ViewHolder) listItem.getTag();
            }
            return listItem;
        }

        @Override
        public void onClick(View v) {

            // The share image and its layout share one branch, and every other view with this
            // listener is a header layout.
            switch(v.getId())
            {
                case R.id.shareimage:
                case R.id.sharelayout:
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // For the share icon and its layout, the tag is the ContentItem set in getView.
                    ContentItem currentItem = (ContentItem)v.getTag();
                    Calendar c = Calendar.getInstance();
                    c.setTime(mDate);
                    // Rebuilds the page's Gregorian day from the start date and offset; the Hebrew
                    // date below is taken from this same instant.
                    c.add(Calendar.DATE, mIndex - 1);

                    com.ibm.icu.util.HebrewCalendar cal = new com.ibm.icu.util.HebrewCalendar(c.getTime());
                    StringBuilder sb = new StringBuilder();
                    sb.append("Today in Jewish History: ");
                    sb.append(cal.get(Calendar.DAY_OF_MONTH));
                    sb.append(" ");
                    // The Hebrew calendar's zero-based month field is used directly as an index
                    // into the month-name table.
                    sb.append(CalendarWrapper.months_heb[cal.get(Calendar.MONTH)]);
                    sb.append(", ");
                    sb.append(cal.get(Calendar.YEAR));
                    sb.append(" - ");
                    // The Gregorian part uses the device locale, so month names follow the user's
                    // language, unlike the English-only page header.
                    sb.append(new SimpleDateFormat ( "MMMM dd yyyy" , Locale.getDefault()).format(c.getTime()));
                    sb.append("<br /><br />");
                    sb.append("<a href=\"www.history-portal.example\">");
                    sb.append(currentItem.mHeader);
                    sb.append("</a>");
                    sb.append("<p></p>");
                    sb.append("<p>");
                    sb.append(currentItem.mText1);
                    sb.append("</p>");

                    if(currentItem.links != null && currentItem.links.size() > 0)
                    {
                        sb.append("<p>");
                        sb.append("Links:");
                        sb.append("</p>");
                        for (Link link:currentItem.links) {
                            sb.append("<p>");
                            sb.append(link.getTitle() + ": ");
                            // Every link URL in the shared text gets the share tracking suffix
                            // from the string resources.
                            sb.append(String.format(linkTemplate, link.getUrl())+ mActivity.getString(R.string.share_utm));
                            sb.append("</p>");
                        }
                    }
                    sb.append("<p></p>");
                    // Calendar.MONTH counts from zero, so 1 is added: a MONTH value of 2 is
                    // written as 3 in the month/day/year query.
                    sb.append("https://www.history-portal.example/calendar/view/day.asp?tdate=" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) + mActivity.getString(R.string.share_utm));
                    sb.append("<p></p>");
                    sb.append("Shared from history-portal.example's Today in Jewish History App");
                    // The message is assembled as HTML for paragraph breaks and then turned into
                    // plain text, so the share targets get text without tags.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()).toString());
                    sharingIntent.putExtra(Intent.EXTRA_TITLE, Html.fromHtml(sb.toString()).toString());
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Today in Jewish History");

                    mActivity.startActivity(Intent.createChooser(sharingIntent, "Share Jewish History article"));
                    break;
                default:
                    // Header click toggles the item; only one item stays expanded at a time
                    View holderView = (View)v.getTag();
                    ViewHolder holder = (ViewHolder)holderView.getTag();
                    // Expanding this row first collapses the previously open one, if any, so at
                    // most one row stays expanded; collapsing this row just clears the record.
                    if(holder.switchView())
                    {
                        if(expandedView != null) {
                            ViewHolder expandedViewHolder = (ViewHolder) expandedView.getTag();
                            expandedViewHolder.switchView();
                            expandedView = null;
                        }
                        // The header's tag is the row itself, the same view whose tag holds the
                        // holder used above.
                        expandedView = (View)v.getTag();
                    }
                    else
                    {
                        expandedView = null;
                    }
                    break;
            }
        }
    }

    /**
     * Opens the target in a Custom Tab with the action-bar colour, after appending the UTM string
     * resource to the URL.
     */
    public static void openInModalBrowserWithContext(Context context,String target)
    {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.clr_actionbar_background));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(target + context.getString(R.string.UTM)));
    }



    public JewishHistoryModel(FragmentActivity activity,ApplicationWrapper applicationWrapper,CalendarWrapper calendarWrapper)
    {
        mActivity = activity;
        mCalendarWrapper = calendarWrapper;
    }

    /**
     * The page is inflated once and cached; later calls return the same view without touching its
     * state.
     */
    @Override
    public View getLayout(LayoutInflater inflater, InfinitePagerAdapter adapter) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.jewishhistoryfragment_layout, null);
            mListView = mView.findViewById(R.id.list);
            mListHeaderView = mView.findViewById(R.id.pageHeader);
            Drawable drawable  = mActivity.getResources().getDrawable(R.drawable.header_background);
            // SRC_IN replaces the drawable's colours with the fixed colour while keeping its shape
            // and transparency.
            drawable.setColorFilter( new PorterDuffColorFilter(0xFFEFC32F , PorterDuff.Mode.SRC_IN));
            mListHeaderView.findViewById(R.id.header_background_layout).setBackground(drawable);
            mEmptyView = mView.findViewById(R.id.emptyElement);
            ((TextView)mEmptyView.findViewById(R.id.emptyText)).setTextSize(JEWISHHISTORY_HEADER_TEXT_SIZE);
            ((TextView)mEmptyView.findViewById(R.id.emptyTextFull)).setTextSize(JEWISHHISTORY_HEADER_TEXT_SIZE);
            mContentOverlay = mView.findViewById(R.id.contentOverlay);
            ((ProgressBar)mContentOverlay.findViewById(R.id.progressbar)).getIndeterminateDrawable().setColorFilter(0xFF936855, PorterDuff.Mode.MULTIPLY);
            mListHeaderView.getLayoutParams().height = JEWISHHISTORY_HEADER_HEIGHT;
            ((TextView)mListHeaderView.findViewById(R.id.header_subtitle)).setTextSize(JEWISHHISTORY_HEADER_TEXT_SIZE);
            // The header is written here, after mListHeaderView has been found, because setContent
            // writes into that view.
            setContent();

            // A new page starts in the loading state: the list and empty message are hidden and
            // the progress overlay is shown.
            if (mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }

            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.INVISIBLE);
            }

            if (mContentOverlay != null) {
                mContentOverlay.setVisibility(View.VISIBLE);
            }
            // Entries that arrived before the view existed were stored by fillContent(HebrewDate)
            // and are bound now.
            if (mTitles != null) {
                fillContent();
            }
        }

        return mView;
    }

    /**
     * Needs mListHeaderView, so it must run after getLayout has created the page.
     */
    @Override
    public void setContent() {
        Calendar c = Calendar.getInstance();
        c.setTime(mCalendarWrapper.getCalendarDate());
        c.add(Calendar.DATE, mIndex - 1);
        // English names keep the header wording the same whatever the device language.
        String dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        String currentMonth = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int dayOfMonthHeb = -1;
        int month = -1;
        int year = -1;
        // The platform ICU calendar exists only from API level 24 (N); older devices use the
        // bundled ICU4J class, and both branches give the same three fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HebrewCalendar cal = new HebrewCalendar();
            cal.setTime(mCalendarWrapper.getCalendarDate());
            cal.add(Calendar.DATE, mIndex - 1);
            dayOfMonthHeb = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
        }
        else
        {
            com.ibm.icu.util.HebrewCalendar cal1 = new com.ibm.icu.util.HebrewCalendar();
            cal1.setTime(mCalendarWrapper.getCalendarDate());
            cal1.add(Calendar.DATE, mIndex - 1);
            dayOfMonthHeb = cal1.get(Calendar.DAY_OF_MONTH);
            month = cal1.get(Calendar.MONTH);
            year = cal1.get(Calendar.YEAR);
        }
        String monthName = CalendarWrapper.months_heb[month];

        String label = String.format(Locale.getDefault(),headerTemplate,dayOfWeek, dayOfMonthHeb,monthName, year, currentMonth, dayOfMonth);
        TextView subtitleTextView = (TextView) mListHeaderView.findViewById(R.id.header_subtitle);
        subtitleTextView.setText(label);
    }

    /**
     * Puts the page back into its loading state; the offset is not used.
     */
    @Override
    public void shift(int positionOffset) {
            if (mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }

            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.INVISIBLE);
            }

            if (mContentOverlay != null) {
                mContentOverlay.setVisibility(View.VISIBLE);
            }

    }

    /**
     * When another model is given, its entries are taken over; otherwise the page waits for new
     * data. The header is refreshed in both cases because the page index may have changed.
     */
    @Override
    public void shift(IInfiniteViewPagerModel model, int positionOffset) {
        if(model != null)
            assign(model);
        else
            shift(positionOffset);
        setContent();
    }

    /**
     * The argument must be a JewishHistoryModel, or the cast fails. The list is shared by
     * reference, not copied.
     */
    @Override
    public void assign(IInfiniteViewPagerModel model) {
        setListViewTitles(((JewishHistoryModel) model).mTitles);
    }

    /**
     * Sets the day offset used by setContent and the adapter; it takes effect the next time those
     * run.
     */
    @Override
    public void init(int index) {
        mIndex = index;
    }

    public void fillContent(HebrewDate date) {
        if(date != null)
        {
            // Before the view exists, the entries are copied into a new list and the method
            // returns early; getLayout later writes the header and binds the list.
            if(mListView == null) {
                mTitles = new ArrayList<ContentItem>();
                mTitles.addAll(date.getHistory());
                return;
            }
            else
            {
                // With the view present, the list is used directly and bound at once.
                mTitles = date.getHistory();
                fillContent();

            }
        }
        else
        {
            // A null date means the entries are not ready yet, so the page shows the loading
            // overlay.
            if(mEmptyView != null)
            {
                mEmptyView.setVisibility(View.INVISIBLE);
            }
            if(mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }
            if(mContentOverlay != null)
            {
                mContentOverlay.setVisibility(View.VISIBLE);
            }

        }
        setContent();
    }

    /**
     * Callers make sure mTitles is non-null before calling this. A new adapter is built each time,
     * so rows reflect the current index and calendar date.
     */
    private void fillContent()
    {

        if(mTitles.size() > 0)
        {
            if(mEmptyView != null)
            {
                mEmptyView.setVisibility(View.INVISIBLE);
            }
            if(mListView != null) {
                mListView.setAdapter(new ContentItemAdapter(mActivity, mTitles,mCalendarWrapper.getCalendarDate(),mIndex));
                mListView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // An empty list shows the empty-state message instead of the list.
            if(mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            if(mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }
        }
        // The overlay is hidden in both cases, which ends the loading state once any result has
        // been bound.
        if(mContentOverlay != null)
        {
            mContentOverlay.setVisibility(View.INVISIBLE);
        }

    }
}
