/*
 * Backs a pinned-header wifi list whose rows are WifiModel entries or header models.
 * registerPresenter copies the rows from the ListPresenter, and updateData later swaps them as a
 * whole on the UI thread. getView reuses recycled rows through tagged holders and binds each wifi
 * row's icon, quality and description. Only for rows titled ListSections.TITLES[0] does it also
 * bind the connect text, latency and a five-star score. getPinnedHeaderState and
 * configurePinnedHeader drive the floating header from each row's sectionTitle. Clicks go to the
 * presenter, so registerPresenter must come first, and init must set the context and configuration
 * before getView runs.
 */
package com.raltara.ui.view.listview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tmsdkobf.ListSections;
import tmsdkobf.BaseModel;
import tmsdkobf.HeaderModel;
import tmsdkobf.WifiModel;
import tmsdkobf.BasePresenter;
import tmsdkobf.ListPresenter;
import tmsdkobf.WifiLog;

/**
 * List of wifi rows (WifiModel) and section headers (HeaderModel). items and separators are
 * replaced together under their own monitors.
 */
public class WifiPinnedHeaderAdapter extends BaseAdapter implements IAdapter, PinnedHeaderListView.PinnedHeaderAdapter
{
    // save viewholder type
    private abstract class ViewHolder {
        /**
         * 2 marks a header holder and 1 an item holder; getView compares this to replace a
         * recycled view of the wrong kind.
         */
        public int type;
    }

    // viewholder for header
    private class HeaderHolder extends ViewHolder
    {
        TextView titleText;

        public HeaderHolder() {
            type = 2;
        }
    }

    // viewholder for item
    private class ItemHolder extends ViewHolder
    {
        TextView ssidText;
        ImageView iconView;
        TextView qualityText;
        TextView descriptionText;
        RelativeLayout scoreLayout;
        LinearLayout latencyLayout;
        TextView connectText;

        public ItemHolder() {
            type = 1;
        }
    }

    // list view data and related stuff, synchronized with separators
    private List<BaseModel> items = new ArrayList<BaseModel>();
    /**
     * Positions of header rows, which only getItemViewType reads.
     */
    private Set<Integer> separators = new HashSet<Integer>();

    /**
     * Set by registerPresenter; the click listener uses it without a null check.
     */
    private ListPresenter presenter;

    private Context mContext;

    // the list view container
    private View listContainer;

    // configuration
    private Configuration configuration;

    public WifiPinnedHeaderAdapter(Context context)
    {
        init(context);
    }

    @Override
    public void registerPresenter(BasePresenter presenter) {
        this.presenter = (ListPresenter)presenter;
        // Clearing first makes a second registration replace the rows instead of appending. addAll
        // copies the elements, so later presenter changes reach the adapter only through
        // updateData, and no notifyDataSetChanged is issued here.
        items.clear();
        separators.clear();
        items.addAll(this.presenter.getItems());
        separators.addAll(this.presenter.getSeparators());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different row after updateData reorders the
        // list.
        return position;
    }

    /**
     * Decided from separators, while getView decides by instanceof WifiModel. getView tolerates a
     * recycled view of the other kind by reinflating.
     */
    @Override
    public int getItemViewType(int position) {
        // With separators {0, 3}, positions 0 and 3 report type 1 and every other position reports
        // 0.
        if (separators.contains(position))
            return 1;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the current basemodel
        BaseModel baseModel = null;
        // the current listview item position's type
        // 0 for item, 1 for header
        int type = 0;

        // fetch the current basemodel
        synchronized(items) {
            // Takes the two monitors in the same order as updateData, items then separators, so
            // the two paths cannot deadlock against each other.
            synchronized(separators)
            {
                baseModel = items.get(position);
                // Anything that is not a WifiModel is treated as a header and cast to HeaderModel
                // below.
                if (baseModel instanceof WifiModel)
                    type = 0;
                else
                    type = 1;
            }
        }

        WifiLog.d("current baseModel " + baseModel.sectionTitle + " " + baseModel.section);

        ViewHolder holder = null;

        // A new view is inflated for its kind and tagged with a fresh holder; a recycled view
        // brings back the holder stored in its tag.
        if (convertView == null)
        {
            switch (type)
            {
                case 0:
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_item"), null);
                    holder = createItemHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_header"), null);
                    holder = createHeaderHolder(convertView);
                    break;
                default:
                    break;
            }
            if (holder == null) {
                WifiLog.d("set holder null");
            }
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
            if (holder == null) {
                WifiLog.d("holder is null, position is:" + position);
            }
        }

        switch (type)
        {
            case 0:
                // A recycled header view has none of the item fields, so a new item view replaces
                // it instead of being rebound.
                if (holder.type == 2) {
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_item"), null);
                    holder = createItemHolder(convertView);
                }
                // type 0 came from the instanceof check above, so this cast holds for item rows.
                WifiModel itemModel = (WifiModel)baseModel;
                ((ItemHolder)holder).ssidText.setText(itemModel.SSID);
                WifiLog.d("current itemModel " + itemModel.SSID + " " + itemModel.description + " " + itemModel.sectionTitle + " " + itemModel.section);
                bindItemView((ItemHolder)holder, itemModel);

                // Portrait and landscape use different minimum row heights; any other orientation
                // keeps the view's current minimum.
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    convertView.setMinimumHeight((int) (mContext.getResources().getDimension(ResManager.dimen("pelmelix_wifi_item_height"))));
                }
                else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    convertView.setMinimumHeight((int) (mContext.getResources().getDimension(ResManager.dimen("pelmelix_wifi_item_height_landscape"))));
                }

                break;


            case 1:
                // Mirror of the item case: a recycled item view is replaced by a newly inflated
                // header view.
                if (holder.type == 1) {
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_header"), null);
                    holder = createHeaderHolder(convertView);
                }
                HeaderModel headerModel = (HeaderModel)baseModel;
                ((HeaderHolder)holder).titleText.setText(headerModel.title);
                break;

            default:
                break;
        }

        // The returned view differs from convertView whenever a kind mismatch forced reinflation.
        return convertView;
    }

    /**
     * Locks the model so writers synchronizing on the same WifiModel cannot change its fields
     * while the row is bound. Each visibility is set in both branches because the holder may come
     * from a recycled row that showed another network with different fields.
     */
    private void bindItemView(ItemHolder holder, WifiModel itemModel)
    {
        synchronized (itemModel)
        {
            // decide whether to show quality
            int quality = itemModel.quality;
            // Only quality 1 shows the quality label; every other value hides it.
            if (quality == 1) {
                holder.qualityText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.qualityText.setVisibility(View.GONE);
            }

            // decide whether to show description
            if (!itemModel.description.equals(""))
            {
                holder.descriptionText.setText(itemModel.description);
                holder.descriptionText.setVisibility(View.VISIBLE);
            }
            else
                holder.descriptionText.setVisibility(View.GONE);

            // decide which icon to use
            int level = itemModel.level;
            int id = ResManager.drawable("pelmelix_wifi_wifi_1");
            int iconId = 0;
            // Levels 0, 1 and 2 pick the _1, _2 and plain icons. Any other level falls back to the
            // level-1 icon. The sectionTitle comparison chooses the wifi_1 or wifi_5 set.
            switch (level)
            {
                case 0:
                    // A level-0 row titled ListSections.TITLES[0] gets pelmelix_wifi_wifi_1_1; any
                    // other title gets pelmelix_wifi_wifi_5_1.
                    iconId = itemModel.sectionTitle.equals(ListSections.TITLES[0]) ? ResManager.drawable("pelmelix_wifi_wifi_1_1") : ResManager.drawable("pelmelix_wifi_wifi_5_1");
                    break;

                case 1:
                    iconId = itemModel.sectionTitle.equals(ListSections.TITLES[0]) ? ResManager.drawable("pelmelix_wifi_wifi_1_2") : ResManager.drawable("pelmelix_wifi_wifi_5_2");
                    break;

                case 2:
                    iconId = itemModel.sectionTitle.equals(ListSections.TITLES[0]) ? ResManager.drawable("pelmelix_wifi_wifi_1") : ResManager.drawable("pelmelix_wifi_wifi_5");
                    break;
                default:
                    iconId = itemModel.sectionTitle.equals(ListSections.TITLES[0]) ? ResManager.drawable("pelmelix_wifi_wifi_1_2") : ResManager.drawable("pelmelix_wifi_wifi_5_2");
                    break;
            }
            holder.iconView.setBackgroundResource(iconId);

            // Connect text, latency and score appear only for the row whose sectionTitle equals
            // ListSections.TITLES[0].
            if (itemModel.sectionTitle.equals(ListSections.TITLES[0]))
            {
                // show connect text
                holder.connectText.setVisibility(View.VISIBLE);

                // show latency
                if (itemModel.latency >= 0)
                {
                    // A negative latency hides the layout. Otherwise the value is formatted by
                    // Util.adjustFloatLength with the arguments 5 and 1 and shown as text.
                    holder.latencyLayout.setVisibility(View.VISIBLE);
                    ((TextView)holder.latencyLayout.findViewById(ResManager.id("pelmelix_wifi_latency_value")))
                            .setText("" + Util.adjustFloatLength(itemModel.latency, 5, 1));
                }
                else
                    holder.latencyLayout.setVisibility(View.GONE);

                // show score
                if (itemModel.score >= 0)
                {
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    // The first score stars are lit and shown, the rest up to five are off and
                    // hidden. For example, score = 3 lights star1 to star3 and hides star4 and star5.
                    for (int i=1; i<=itemModel.score; i++)
                    {
                        ImageView star = (ImageView)holder.scoreLayout.findViewById(ResManager.id("pelmelix_wifi_star" + i));
                        star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_on"));
                        star.setVisibility(View.VISIBLE);
                    }

                    // A score of 0 skips the first loop, so this loop turns off and hides all five
                    // stars.
                    for (int i=itemModel.score+1; i<=5; i++)
                    {
                        ImageView star = (ImageView)holder.scoreLayout.findViewById(ResManager.id("pelmelix_wifi_star" + i));
                        star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_off"));
                        star.setVisibility(View.GONE);
                    }
                }
                else
                    holder.scoreLayout.setVisibility(View.GONE);
            }
            else
            {
                // hide connect text
                holder.connectText.setVisibility(View.GONE);

                // hide score
                holder.scoreLayout.setVisibility(View.GONE);

                // hide latency
                holder.latencyLayout.setVisibility(View.GONE);
                // Stars are reset to the off drawable while the score layout is hidden; their
                // visibility is left as it was.
                for (int i=1; i<=5; i++)
                {
                    ImageView star = (ImageView)holder.scoreLayout.findViewById(ResManager.id("pelmelix_wifi_star" + i));
                    star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_off"));
                }
            }
        }
    }

    /**
     * Both holders look up pelmelix_wifi_tv, so the item and header layouts must each define it.
     */
    private ItemHolder createItemHolder(View convertView)
    {
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.ssidText = (TextView)convertView.findViewById(ResManager.id("pelmelix_wifi_tv"));
        itemHolder.iconView = (ImageView)convertView.findViewById(ResManager.id("pelmelix_wifi_wifi_icon"));
        itemHolder.qualityText = (TextView)convertView.findViewById(ResManager.id("pelmelix_wifi_quality"));
        itemHolder.descriptionText = (TextView)convertView.findViewById(ResManager.id("pelmelix_wifi_description"));
        itemHolder.scoreLayout = (RelativeLayout)convertView.findViewById(ResManager.id("pelmelix_wifi_score"));
        itemHolder.latencyLayout = (LinearLayout)convertView.findViewById(ResManager.id("pelmelix_wifi_latency_layout"));
        itemHolder.connectText = (TextView)convertView.findViewById(ResManager.id("pelmelix_wifi_connect"));
        // The tag is how getView recovers this holder when the view comes back for recycling.
        convertView.setTag(itemHolder);
        return itemHolder;
    }

    private HeaderHolder createHeaderHolder(View convertView)
    {
        HeaderHolder headerHolder = new HeaderHolder();
        headerHolder.titleText = (TextView)convertView.findViewById(ResManager.id("pelmelix_wifi_tv"));
        // Tagging lets getView tell this view is a header when it is recycled.
        convertView.setTag(headerHolder);
        return headerHolder;
    }

    /**
     * Returns 0 when there is no header, 2 when the next item starts
     * another section, 1 otherwise.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // Example: sectionTitle values [A, A, B] give 1 at position 0, 2 at position 1 and 1 at the last
        // position. A null title counts as the same section.
        if (position < 0 || items == null || items.size() == 0)
        {
            return 0;
        }
        else if (position+1 < items.size())
        {
            String curTitle = items.get(position).sectionTitle;
            String nxtTitle = items.get(position+1).sectionTitle;
            if(curTitle != null && nxtTitle != null && !curTitle.equals(nxtTitle))
                return 2;
            else
                return 1;
        }
        // The last row has no successor, so its header stays plainly pinned.
        return 1;
    }

    /**
     * bind this pinnedHeader with position
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        // get the header holder firstly, if not, create one
        HeaderHolder headerHolder = (HeaderHolder)header.getTag();
        // A header view not built by getView may carry no tag, so a holder is created and stored
        // on first use and reused afterwards. The tag must be null or a HeaderHolder, because an
        // ItemHolder tag fails the cast.
        if (headerHolder == null)
        {
            headerHolder = new HeaderHolder();
            headerHolder.titleText = (TextView)header.findViewById(ResManager.id("pelmelix_wifi_tv"));
            header.setTag(headerHolder);
        }
        // Uses the row's sectionTitle rather than a header model's title, so any row, wifi entry
        // or header, can supply the pinned text.
        headerHolder.titleText.setText(items.get(position).sectionTitle);
    }

    /**
     * call adapters notifyDataSetChanged() in the main thread.
     */
    public void updateOnUiThread()
    {
        if (mContext == null)
            return;

        Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies data and separators inside the UI runnable, so the caller's collections must not
     * change before it runs. notifyDataSetChanged is called right after the swap while both
     * monitors are held, so the list never sees rows and separators from different updates.
     */
    public void updateData(final List<BaseModel> data, final Set<Integer> separators)
    {
        if (mContext == null)
            return;
        Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                synchronized (items) {

                    synchronized(WifiPinnedHeaderAdapter.this.separators) {

                        // update data and separators
                        items.clear();
                        items.addAll(data);
                        WifiPinnedHeaderAdapter.this.separators.clear();
                        // The separators parameter shadows the field, so the field is reached
                        // through WifiPinnedHeaderAdapter.this.
                        WifiPinnedHeaderAdapter.this.separators.addAll(separators);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the monitors and
     * notifyDataSetChanged unless the caller handles both.
     */
    public List<BaseModel> getDataRef()
    {
        return items;
    }

    /**
     * Live set, as with getDataRef.
     */
    public Set<Integer> getSeparatorsSetRef()
    {
        return separators;
    }

    /**
     * Shows the container found by init; like hideView it posts to the UI thread so callers off
     * that thread can use it.
     */
    public void showView()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
            }

        });
    }

    public void hideView()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.GONE);
            }
        });
    }

    // item click listener
    public ItemClickListener wifiPinnedOnItemClickListener = new ItemClickListener();
    /**
     * The constructor is private, so only this adapter creates instances, as the public field
     * above does.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener
    {
        private ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {

            // Header rows are passed on too, as their HeaderModel.
            presenter.onItemClick(items.get(position));
        }
    }

    @Override
    public void onResume(Context context) {
        init(context);
    }

    /**
     * getView takes the orientation for row heights from the configuration stored here, and
     * onResume refreshes it together with the context and list container.
     */
    private void init(Context context)
    {
        mContext = context;
        configuration = mContext.getResources().getConfiguration();
        listContainer = ((Activity)mContext).findViewById(ResManager.id("pelmelix_wifi_mylistview"));
    }
}
