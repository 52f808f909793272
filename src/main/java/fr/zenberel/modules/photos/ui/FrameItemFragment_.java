/*
 * Wires FrameItemFragment to its layout and its one frameUrl argument. onCreate reads the argument
 * while this fragment's notifier is current. onCreateView inflates the layout unless the parent
 * supplies a view, and onViewCreated binds the frame view and runs afterViews. Unlike
 * FinishFragment_, it has no thread-routed methods and no destroyed-view flag.
 */
package fr.zenberel.modules.photos.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.photos.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FrameItemFragment_ extends FrameItemFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String FRAME_URL_ARG = "frameUrl";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object > beans_ = new HashMap < Class<?> , Object >();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap keeps the registration in init_ to this instance, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public < T extends View > T internalFindViewById(int id) {
        View view = contentView_;
        // Null outside the span between onCreateView and onDestroyView.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_frame_item_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the view references so the old views are not held after destruction.
        frame = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the frame view and loads the image; the frame field must be set before Picasso
        // loads into it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FrameItemFragment_.FragmentBuilder_ builder() {
        return new FrameItemFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public < T > T getBean(Class<T> beanType) {
        // Null for a type that was never put.
        return ((T) beans_.get(beanType));
    }

    @Override
    public < T > void putBean(Class<T> beanType, T bean) {
        beans_ .put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // frame may be null if the layout lacks the id; afterViews must come after this lookup.
        frame = hasViews.internalFindViewById(R.id.frame);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, frameUrl stays null and afterViews loads nothing.
        if (args_!= null) {
            if (args_.containsKey("frameUrl")) {
                frameUrl = args_.getString("frameUrl");
            }
        }
    }

    /**
     * Builder that stores frameUrl in args under the key injectFragmentArguments_ reads; build
     * returns a new FrameItemFragment_ carrying those arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FrameItemFragment_.FragmentBuilder_, FrameItemFragment> {


        @Override
        public FrameItemFragment build() {
            FrameItemFragment_ fragment_ = new FrameItemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FrameItemFragment_.FragmentBuilder_ frameUrl(String frameUrl) {
            args.putString("frameUrl", frameUrl);
            return this;
        }

    }

}
