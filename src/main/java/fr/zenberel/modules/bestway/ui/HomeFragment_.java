/*
 * Subclass of HomeFragment that fills the parent's fields from the fragment's argument Bundle,
 * falls back to a default layout, wires three button clicks and moves three UI calls onto the main
 * thread. During onCreate it makes its own notifier current, registers itself and reads the
 * arguments, then restores the previous notifier. onViewCreated later fires that notifier, so
 * onViewChanged binds the click listeners on the new view. contentView_ and viewDestroyed_ follow
 * the view's lifetime, and UI-bound calls check them before running. FragmentBuilder_ writes the
 * same keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.bestway.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_ extends HomeFragment implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Owned by this fragment: only listeners registered while it is current, which is during
	 * onCreate, are called from onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Argument keys shared by the builder and injectFragmentArguments_; if one side's key changes,
	 * containsKey fails and the field quietly keeps its initial value.
	 */
	public final static String IS_CUSTOMIZABLE_ARG = "customizable";
	public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
	public final static String TOP_IMAGE_ARG = "moduleTopImage";
	public final static String THEME_ID_ARG = "themeId";
	public final static String SOURCE_ID_ARG = "sourceIdArg";
	public final static String ANALYTICS_ARG = "analytics";
	public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
	public final static String MAP_DATA_ARG = "mapData";
	/**
	 * Beans keyed by their class; getBean returns null for a class never put.
	 */
	private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
	private View contentView_;
	/**
	 * Starts true, so UI-bound calls arriving before onCreateView are dropped; volatile so a write
	 * on one thread is seen by checks on another.
	 */
	private volatile boolean viewDestroyed_ = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The previous notifier is kept and restored at the end, so other components created
		// afterwards are not registered here; arguments are injected before super.onCreate so
		// HomeFragment already sees its fields filled.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Returns null before onCreateView and after onDestroyView; the unchecked cast means a wrong
	 * view type fails at the caller with ClassCastException.
	 */
	public <T extends View> T internalFindViewById(int id)
	{
		View view = contentView_;
		if (view == null)
		{
			return null;
		}
		return (T) view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The parent's view wins; the default layout is inflated only when the parent returns
		// null, unattached because the fragment manager attaches it.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null)
		{
			contentView_ = inflater.inflate(R.layout.lp_bestway_fragment_home, container, false);
		}
		viewDestroyed_ = false;
		return contentView_;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clearing the view makes lookups return null and stops tasks already posted from touching
		// it.
		contentView_ = null;
		viewDestroyed_ = true;
	}

	private void init_(Bundle savedInstanceState)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Called after super so the parent's onViewCreated finishes before the listeners are
		// bound.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder()
	{
		return new FragmentBuilder_();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class<T> clazz)
	{
		return (T) beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean)
	{
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews)
	{
		// An id missing from the layout gives null, and that button's listener is skipped.
		View goToButton = hasViews.internalFindViewById(R.id.go_to_button);
		View rideButton = hasViews.internalFindViewById(R.id.ride_button);
		View inProgressButton = hasViews.internalFindViewById(R.id.in_progress_button);
		if (goToButton != null)
		{
			goToButton.setOnClickListener(new View.OnClickListener()
			{ 
				@Override
				public void onClick(View view)
				{
					onGoToButtonClick();
				}
			}); 
		}
		if (rideButton != null)
		{
			rideButton.setOnClickListener(new View.OnClickListener()
			{ 
				@Override
				public void onClick(View view)
				{
					onRideButtonClick();
				}
			}); 
		}
		if (inProgressButton != null)
		{
			inProgressButton.setOnClickListener(new View.OnClickListener()
			{ 
				@Override
				public void onClick(View view)
				{
					onInProgressButtonClick();
				}
			}); 
		}
	}

	/**
	 * Each field is overwritten only when its key is present; for example, arguments holding only
	 * sourceId 5 set sourceId and leave the seven other fields as they were. With no arguments at
	 * all, nothing is injected.
	 */
	private void injectFragmentArguments_()
	{
		Bundle args = getArguments();
		if (args != null)
		{
			if (args.containsKey(SOURCE_ID_ARG))
			{
				sourceId = args.getLong(SOURCE_ID_ARG);
			}
			if (args.containsKey(OVERRIDE_TITLE_ARG))
			{
				overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
			}
			if (args.containsKey(TOP_IMAGE_ARG))
			{
				topImage = args.getString(TOP_IMAGE_ARG);
			}
			if (args.containsKey(MODULE_MESSAGE_ARG))
			{
				moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
			}
			if (args.containsKey(IS_CUSTOMIZABLE_ARG))
			{
				isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
			}
			if (args.containsKey(ANALYTICS_ARG))
			{
				analytics = args.getString(ANALYTICS_ARG);
			}
			if (args.containsKey(THEME_ID_ARG))
			{
				themeId = args.getInt(THEME_ID_ARG);
			}
			if (args.containsKey(MAP_DATA_ARG))
			{
				mapData = (MapData) args.getSerializable(MAP_DATA_ARG);
			}
		}
	}

	@Override
	protected void setLoadingState(final boolean active)
	{
		// On the main thread the call runs at once; otherwise it is posted with zero delay, and
		// the destroyed check is repeated inside the task because the view may go away between
		// posting and running.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			if (!viewDestroyed_)
				super.setLoadingState(active);
		}
		else
		{
			UiThreadExecutor.runTask("", new Runnable()
			{

				@Override
				public void run()
				{
					if (!viewDestroyed_)
						HomeFragment_.super.setLoadingState(active);
				}
			}, 0);
		}
	}

	@Override
	protected void showToast(final String message, final int duration)
	{
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			if (!viewDestroyed_)
				super.showToast(message, duration);
		}
		else
		{
			UiThreadExecutor.runTask("", new Runnable()
			{

				@Override
				public void run()
				{
					if (!viewDestroyed_)
						HomeFragment_.super.showToast(message, duration);
				}
			}, 0);
		}
	}

	@Override
	public void redirectDataModel(final BaseItem item, final int childSourceId, final Action callerAction)
	{
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			if (!viewDestroyed_)
				super.redirectDataModel(item, childSourceId, callerAction);
		}
		else
		{
			UiThreadExecutor.runTask("", new Runnable()
			{

				@Override
				public void run()
				{
					if (!viewDestroyed_)
						HomeFragment_.super.redirectDataModel(item, childSourceId, callerAction);
				}
			}, 0);
		}
	}

	/**
	 * build creates a HomeFragment_, so argument injection and click wiring happen, and returns it
	 * typed as HomeFragment.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HomeFragment>
	{


		@Override
		public HomeFragment build()
		{
			HomeFragment_ fragment_ = new HomeFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		/**
		 * Each setter writes one key and returns the builder for chaining; setting a key twice
		 * keeps the last value.
		 */
		public FragmentBuilder_ sourceId(long sourceId)
		{
			args.putLong(SOURCE_ID_ARG, sourceId);
			return this;
		}

		public FragmentBuilder_ overrideTitle(String overrideTitle)
		{
			args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
			return this;
		}

		public FragmentBuilder_ topImage(String topImage)
		{
			args.putString(TOP_IMAGE_ARG, topImage);
			return this;
		}

		public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage)
		{
			args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
			return this;
		}

		public FragmentBuilder_ isCustomizable(boolean isCustomizable)
		{
			args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
			return this;
		}

		public FragmentBuilder_ analytics(String analytics)
		{
			args.putString(ANALYTICS_ARG, analytics);
			return this;
		}

		public FragmentBuilder_ themeId(int themeId)
		{
			args.putInt(THEME_ID_ARG, themeId);
			return this;
		}

		public FragmentBuilder_ mapData(MapData mapData)
		{
			args.putSerializable(MAP_DATA_ARG, mapData);
			return this;
		}
	}
}
