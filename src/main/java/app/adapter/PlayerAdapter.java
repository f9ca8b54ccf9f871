/*
 * Binds Players to swipeable, expandable rows in a RecyclerView: each row shows a name and an
 * image, a header that toggles a details panel, and a radio group for choosing a tee.
 * onBindViewHolder first resets the recycled holder and calls bindTee to check the button matching
 * player.teeType while the change listener is detached, then attaches a listener that writes the
 * user's choice back into the Players object and logs an event. The four static arrays are
 * parallel tables that bindTee walks by index, and tapping the name view reports the row to the
 * OnPlayerDeleteListener given through setListener.
 */
package app.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.play.card.TeeType;
import com.caldelio.helper.view.smrv.SwipeMenuLayout;

import java.util.List;

import app.transform.CircleCropTransform;
import app.util.ActionRegistry;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
    /**
     * Index i of TEE_TYPES, TEE_BUTTONS, TEE_LABELS and TEE_SHAPES describes one tee, so the four
     * arrays must keep the same order and length; bindTee reads them together.
     */
    private static final TeeType[] TEE_TYPES = {
            TeeType.BLACK, TeeType.BLUE, TeeType.RED, TeeType.GOLD, TeeType.WHITE};
    private static final int[] TEE_BUTTONS = {
            R.id.rb_hole_info_back, R.id.rb_hole_info_mid, R.id.rb_hole_info_flat,
            R.id.rb_hole_info_forward, R.id.rb_hole_info_white};
    private static final int[] TEE_LABELS = {
            R.string.play_back, R.string.play_mid, R.string.play_flat,
            R.string.play_forward, R.string.play_white};
    private static final int[] TEE_SHAPES = {
            R.drawable.shape_black, R.drawable.shape_mid, R.drawable.shape_red,
            R.drawable.shape_gold, R.drawable.shape_white};

    public Context context;
    public List<Players> players;
    /**
     * Set only through setListener; the name tap calls it without a null check, so it must be set
     * before rows can be tapped.
     */
    public OnPlayerDeleteListener listener;

    public PlayerAdapter(Context context, List<Players> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_player, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlayerViewHolder holder, int position) {
        // The listeners below hold this Players object and change its teeType in place.
        final Players player = players.get(position);

        // The player's Name goes into the view held as handicapView.
        holder.getHandicapView().setText(player.Name);
        // A non-empty Icon is appended to the image host's icon prefix. A null or empty Icon uses the
        // default head drawable. Both branches apply CircleCropTransform.
        if (!TextUtils.isEmpty(player.Icon)) {
            // The image goes into the view held as arrowIcon.
            Glide.with(context)
                    .load(AppConfig.getImageBaseUrl("https://images.example/") + "icon" + player.Icon)
                    .bitmapTransform(new CircleCropTransform((context)))
                    .placeholder(R.drawable.ic_default_head)
                    .dontAnimate()
                    .into(holder.getArrow());
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_default_head)
                    .bitmapTransform(new CircleCropTransform((context)))
                    .dontAnimate()
                    .into(holder.getArrow());
        }

        // The tap closes the swipe menu, then reports getAdapterPosition, which follows moves made
        // since this bind rather than the bound position.
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getSwipeMenu().closeMenu();
                listener.onDeletePlayer(holder.getAdapterPosition());
            }
        });

        // Set anew on every bind; the closure holds this holder, so it toggles only this row's own
        // views.
        holder
                .getHeader()
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Expanding shows the details, turns the avatarIcon view 90
                                // degrees and turns swiping off; collapsing undoes all three, so
                                // swiping stays off while the details are open.
                                if (holder.getDetailsLayout().getVisibility() == View.GONE) {
                                    holder.getDetailsLayout().setVisibility(View.VISIBLE);
                                    holder.getAvatar().setRotation(90);
                                    holder.getSwipeMenu().setSwipeEnable(false);
                                } else {
                                    holder.getDetailsLayout().setVisibility(View.GONE);
                                    holder.getAvatar().setRotation(0);
                                    holder.getSwipeMenu().setSwipeEnable(true);
                                }
                            }
                        });

        // The old listener is removed before bindTee because its clearCheck and check calls would
        // otherwise fire it, logging an event and writing a teeType into whichever player the
        // recycled holder last showed.
        holder.getTeeGroup().setOnCheckedChangeListener(null);
        // A recycled holder may arrive expanded from another row, so every bind starts collapsed
        // with swiping on.
        holder.getDetailsLayout().setVisibility(View.GONE);
        holder.getAvatar().setRotation(0);
        holder.getSwipeMenu().setSwipeEnable(true);
        bindTee(holder, player);

        // Attached only after bindTee so it reacts to user choices, not to the programmatic check.
        holder
                .getTeeGroup()
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                // Any change of tee collapses the details panel and turns swiping
                                // back on.
                                holder.getDetailsLayout().setVisibility(View.GONE);
                                holder.getAvatar().setRotation(0);
                                holder.getSwipeMenu().setSwipeEnable(true);

                                // Each case logs a fixed event code, stores that tee's code in
                                // player.teeType and sets the same label and left shape bindTee
                                // would pick for it; an unknown id changes nothing beyond the
                                // collapse.
                                switch (checkedId) {
                                    case R.id.rb_hole_info_back:
                                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.008");
                                        player.teeType = TeeType.BLACK.getCode();
                                        holder
                                                .getTeeTypeView()
                                                .setText(context.getString(R.string.play_back));
                                        holder
                                                .getTeeTypeView()
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        ContextCompat.getDrawable(context, R.drawable.shape_black),
                                                        null,
                                                        null,
                                                        null);
                                        break;
                                    case R.id.rb_hole_info_mid:
                                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.006");
                                        player.teeType = TeeType.BLUE.getCode();
                                        holder
                                                .getTeeTypeView()
                                                .setText(context.getString(R.string.play_mid));
                                        holder
                                                .getTeeTypeView()
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        ContextCompat.getDrawable(context, R.drawable.shape_mid),
                                                        null,
                                                        null,
                                                        null);
                                        break;
                                    case R.id.rb_hole_info_flat:
                                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.004");
                                        player.teeType = TeeType.RED.getCode();
                                        holder
                                                .getTeeTypeView()
                                                .setText(context.getString(R.string.play_flat));
                                        holder
                                                .getTeeTypeView()
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        ContextCompat.getDrawable(context, R.drawable.shape_red),
                                                        null,
                                                        null,
                                                        null);
                                        break;
                                    case R.id.rb_hole_info_forward:
                                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.007");
                                        player.teeType = TeeType.GOLD.getCode();
                                        holder
                                                .getTeeTypeView()
                                                .setText(context.getString(R.string.play_forward));
                                        holder
                                                .getTeeTypeView()
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        ContextCompat.getDrawable(context, R.drawable.shape_gold),
                                                        null,
                                                        null,
                                                        null);
                                        break;
                                    case R.id.rb_hole_info_white:
                                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.005");
                                        player.teeType = TeeType.WHITE.getCode();
                                        holder
                                                .getTeeTypeView()
                                                .setText(context.getString(R.string.play_white));
                                        holder
                                                .getTeeTypeView()
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        ContextCompat.getDrawable(context, R.drawable.shape_white),
                                                        null,
                                                        null,
                                                        null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
    }

    /**
     * Resets the tee views to the defaults captured in the holder's constructor, then takes the
     * first index whose TEE_TYPES code equals player.teeType. For example, a teeType equal to
     * TeeType.RED's code stops at index 2 and checks rb_hole_info_flat with play_flat and
     * shape_red; with no match the group stays unchecked and the default text and drawables
     * remain.
     */
    private void bindTee(PlayerViewHolder holder, Players player) {
        // clearCheck comes first so a row whose teeType matches nothing shows no checked button
        // left from an earlier bind.
        holder.getTeeGroup().clearCheck();
        holder.getTeeTypeView().setText(holder.defaultTeeText);
        Drawable[] d = holder.defaultTeeDrawables;
        // setCompoundDrawables keeps the bounds these drawables already had when captured, whereas
        // a match below uses intrinsic bounds for a freshly loaded shape.
        holder.getTeeTypeView().setCompoundDrawables(d[0], d[1], d[2], d[3]);
        for (int i = 0; i < TEE_TYPES.length; i++) {
            if (TEE_TYPES[i].getCode() == player.teeType) {
                holder.getTeeGroup().check(TEE_BUTTONS[i]);
                holder.getTeeTypeView().setText(context.getString(TEE_LABELS[i]));
                holder.getTeeTypeView().setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, TEE_SHAPES[i]), null, null, null);
                break;
            }
        }
    }

    /**
     * Replaces the listener for every bound row, since the name tap reads this field when it
     * fires.
     */
    public void setListener(OnPlayerDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Receives the adapter position of the row whose name view was tapped.
     */
    public interface OnPlayerDeleteListener {
        void onDeletePlayer(int position);
    }

    /**
     * Holds the row's views plus the tee view's initial text and compound drawables.
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarIcon;
        public final ImageView arrowIcon;

        public final RelativeLayout headerLayout;
        public final LinearLayout detailsLayout;

        public final TextView nameView;
        public final TextView handicapView;

        public final TextView teeTypeView;
        public final RadioGroup teeGroup;

        public final SwipeMenuLayout swipeMenu;

        /**
         * Read from teeTypeView before any bind changes it, so bindTee can restore a row whose
         * player has no matching tee.
         */
        private final CharSequence defaultTeeText;
        private final Drawable[] defaultTeeDrawables;

        /**
         * Looks up each child view once; the tee defaults are read only after teeTypeView is
         * found.
         */
        public PlayerViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            handicapView = view.findViewById(R.id.tv_handicap);
            arrowIcon = view.findViewById(R.id.iv_arrow);
            avatarIcon = view.findViewById(R.id.iv_avatar);

            detailsLayout = view.findViewById(R.id.ll_details);
            swipeMenu = view.findViewById(R.id.smrl_player_delete);

            teeGroup = view.findViewById(R.id.rg_play_tee);
            teeTypeView = view.findViewById(R.id.tv_tee_type);
            defaultTeeText = teeTypeView.getText();
            defaultTeeDrawables = teeTypeView.getCompoundDrawables();
            headerLayout = view.findViewById(R.id.rl_header);
        }

        /**
         * Private accessors used by the adapter; each returns its field unchanged.
         */
        private ImageView getAvatar() {
            return avatarIcon;
        }

        private ImageView getArrow() {
            return arrowIcon;
        }

        private LinearLayout getDetailsLayout() {
            return detailsLayout;
        }

        private RadioGroup getTeeGroup() {
            return teeGroup;
        }

        private RelativeLayout getHeader() {
            return headerLayout;
        }

        private SwipeMenuLayout getSwipeMenu() {
            return swipeMenu;
        }

        private TextView getNameView() {
            return nameView;
        }

        private TextView getHandicapView() {
            return handicapView;
        }

        private TextView getTeeTypeView() {
            return teeTypeView;
        }

    }
}
