/*
 * Builds and sends analytics event hits for the photo selection, template, collage editing and
 * saved collage screens. Each send method follows the same steps. It fetches the tracker from the
 * application and skips everything if the tracker is null. Otherwise it builds an EventBuilder hit
 * from a Category constant, an Events action and, for some events, a label, and sends it. Labels
 * are an aspect ratio written as width:height, a template origin of User or Standard, or a share
 * target's package name. The class keeps no state of its own; the only shared object is the
 * application's tracker.
 */
package com.syrero.android;

import android.content.Context;
import android.text.TextUtils;

import com.syrero.android.model.PolygonCanvasDbModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends Google Analytics events. Every method casts the application context to
 * SyreRoApplication, so the context must belong to this app. getTracker creates the tracker
 * on first use, so any event can be the first one sent.
 */
public class GAUtils {

	/**
	 * The category strings group the actions in reports. Each send method pairs one category with
	 * one action.
	 */
	public static final class Category {
		public static final String TEMPLATES = "Templates";
		public static final String PHOTO_SELECTION = "Photo Selection";
		public static final String COLLAGE_ACTIONS = "Collage Actions";
		public static final String SAVED_COLLAGE = "Saved Collage";
	}

	/**
	 * The string values, not the constant names, are what gets reported. Changing a value changes
	 * the action recorded by every later hit.
	 */
	public static final class Events {
		public static final String EVENT_NAME_PHOTO_SELECTION_PLUS_BUTTON_TAPPED = "Plus Button Tapped";
		public static final String EVENT_NAME_PHOTO_SELECTION_PHOTOS_CONTAINER_TAPPED = "Photos Container Tapped";
		public static final String EVENT_NAME_PHOTO_SELECTION_DRAW_TEMPLATE_TAPPED = "Photo Selection Draw Template";
		public static final String EVENT_NAME_PHOTO_SELECTION_DONE = "Photo Selection Completed";
		public static final String EVENT_NAME_TEMPLATES_FILTER_CHOSEN = "Filters Chosen";
		public static final String EVENT_NAME_TEMPLATE_CHOSEN = "Template Chosen";
		public static final String EVENT_NAME_TEMPLATE_LIST_DRAW_TEMPLATE_TAPPED = "Template List Draw Template Tapped";
		public static final String EVENT_NAME_DRAW_TEMPLATE_ASPECT_RATIO_CHANGE = "Template Creation Aspect Ratio Changed";
		public static final String EVENT_NAME_DRAW_TEMPLATE_CREATED = "Template Created";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_SPACING_CHANGED = "Spacing Changed";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_ROUNDING_CHANGED = "Rounding Changed";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_COLOR_CHANGED = "Color Changed";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_EMPTY_POLY_TAPPED = "Empty Poly Tapped";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_IMAGE_POLY_TAPPED = "Image Poly Tapped";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_SAVE_TAPPED = "Save Tapped";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_ADD_MORE_PHOTOS = "Add more photos";
		public static final String EVENT_NAME_COLLAGE_ACTIONS_IMAGE_SELECTED = "Image Selected";
		public static final String EVENT_NAME_SAVED_COLLAGE_SUCCEEDED = "Save Succeeded";
		public static final String EVENT_NAME_SAVED_COLLAGE_FAILED = "Save Failed";
		public static final String EVENT_NAME_SAVED_COLLAGE_OPEN_IN_GALLERY = "Open In Gallery";
		public static final String EVENT_NAME_SAVED_COLLAGE_EDIT = "Edit";
		public static final String EVENT_NAME_SAVED_COLLAGE_OPEN_IN_EDITOR = "Open In Editor";
		public static final String EVENT_NAME_SAVED_COLLAGE_SHARE = "Share";
		public static final String EVENT_NAME_SAVED_COLLAGE_MAKE_NEW_TAPPED = "Make New Tapped";
		public static final String EVENT_NAME_SAVED_COLLAGE_FEEDBACK = "Feedback";
		public static final String EVENT_NAME_SAVED_COLLAGE_TELL_A_FRIEND = "Tell a friend";
		public static final String EVENT_NAME_SAVED_COLLAGE_RATE_US_PLAYSTORE = "Rate us on playstore";
	}

	/**
	 * Sends Photo Selection with the Plus Button Tapped action and no label.
	 */
	public static void sendPhotoSelectionPlusButtonTappedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		// When no tracker comes back, the method returns quietly and nothing is sent or built.
		if (gaTracker != null) {
			// build() turns the builder into the hit parameters that send expects. Only category
			// and action are set here.
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.PHOTO_SELECTION)
					.setAction(Events.EVENT_NAME_PHOTO_SELECTION_PLUS_BUTTON_TAPPED).build());
		}
	}

	/**
	 * Sends Photo Selection with the Photos Container Tapped action and no label.
	 */
	public static void sendPhotoSelectionPhotosContainerTappedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.PHOTO_SELECTION)
					.setAction(Events.EVENT_NAME_PHOTO_SELECTION_PHOTOS_CONTAINER_TAPPED).build());
		}
	}

	/**
	 * Sends Photo Selection with its draw-template action and no label.
	 */
	public static void sendPhotoSelectionDrawTemplateTappedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.PHOTO_SELECTION)
					.setAction(Events.EVENT_NAME_PHOTO_SELECTION_DRAW_TEMPLATE_TAPPED).build());
		}

	}

	/**
	 * Sends Photo Selection with the completed action, marking the end of the selection step.
	 */
	public static void sendPhotoSelectionDoneEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.PHOTO_SELECTION)
					.setAction(Events.EVENT_NAME_PHOTO_SELECTION_DONE).build());
		}
	}

	/**
	 * The label is the first two array elements joined by a colon, so {16, 9} is sent as "16:9".
	 * The array must hold at least two values. It is read only inside the tracker check, so with
	 * no tracker a null or short array raises nothing.
	 */
	public static void sendTemplateListFilterChosenEvent(Context context, int[] aspectRatio) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.TEMPLATES)
					.setAction(Events.EVENT_NAME_TEMPLATES_FILTER_CHOSEN)
					.setLabel(aspectRatio[0] + ":" + aspectRatio[1]).build());
		}
	}

	/**
	 * The label records where the chosen template came from: "User" when isUserTemplated() is
	 * true, otherwise "Standard". dbModel is touched only when a tracker exists.
	 */
	public static void sendTemplateListTemplateChosenEvent(Context context, PolygonCanvasDbModel dbModel) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.TEMPLATES)
					.setAction(Events.EVENT_NAME_TEMPLATE_CHOSEN)
					.setLabel(dbModel.isUserTemplated() ? "User" : "Standard").build());
		}
	}

	/**
	 * Sends Templates with the draw-template action from the template list and no label.
	 */
	public static void sendTemplateListDrawNewTemplateTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.TEMPLATES)
					.setAction(Events.EVENT_NAME_TEMPLATE_LIST_DRAW_TEMPLATE_TAPPED).build());
		}
	}

	/**
	 * The label is read from the model's aspect fields, so a model with mAspectX 3 and mAspectY 2
	 * sends "3:2".
	 */
	public static void sendTemplateCreatedEvent(Context context, PolygonCanvasDbModel dbModel) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.TEMPLATES)
					.setAction(Events.EVENT_NAME_DRAW_TEMPLATE_CREATED)
					.setLabel(dbModel.mAspectX + ":" + dbModel.mAspectY).build());
		}
	}

	/**
	 * Uses the same "w:h" label as the filter event, but a different action. As there, the array
	 * must hold at least two values when a tracker exists.
	 */
	public static void sendDrawTemplateAspectRatioChosenEvent(Context context, int[] aspectRatio) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.TEMPLATES)
					.setAction(Events.EVENT_NAME_DRAW_TEMPLATE_ASPECT_RATIO_CHANGE)
					.setLabel(aspectRatio[0] + ":" + aspectRatio[1]).build());
		}
	}
	

	/**
	 * Only the fact of a spacing change is sent; the new value is not part of the hit.
	 */
	public static void sendCollageActionsSpacingChangedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_SPACING_CHANGED).build());
		}
	}

	/**
	 * Like spacing, a rounding change is reported without the new amount.
	 */
	public static void sendCollageActionsRoundingChangedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_ROUNDING_CHANGED).build());
		}
	}

	/**
	 * The color change is reported without the chosen color.
	 */
	public static void sendCollageActionsColorChangedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_COLOR_CHANGED).build());
		}
	}

	/**
	 * Sends Collage Actions for a tap on a polygon that has no image yet.
	 */
	public static void sendCollageActionsEmptyPolyTappedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_EMPTY_POLY_TAPPED).build());
		}
	}

	/**
	 * Sends Collage Actions for a tap on a polygon that already holds an image.
	 */
	public static void sendCollageActionsImagePolyTappedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_IMAGE_POLY_TAPPED).build());
		}
	}

	/**
	 * Sends Collage Actions when more photos are requested from the editor.
	 */
	public static void sendCollageActionsAddMorePhotosEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_ADD_MORE_PHOTOS).build());
		}
	}

	/**
	 * Sends Collage Actions once an image has been picked, with no label.
	 */
	public static void sendCollageActionsImageSelectedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_IMAGE_SELECTED).build());
		}
	}

	/**
	 * Records the save request itself. The outcome is reported separately by the succeeded or
	 * failed events.
	 */
	public static void sendCollageActionsSaveTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.COLLAGE_ACTIONS)
					.setAction(Events.EVENT_NAME_COLLAGE_ACTIONS_SAVE_TAPPED).build());
		}
	}

	/**
	 * Sends Saved Collage with the success action and no label.
	 */
	public static void sendSavedCollageSaveSucceededEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_SUCCEEDED).build());
		}
	}

	/**
	 * The failure hit has no label, so no cause of the failure is sent.
	 */
	public static void sendSavedCollageSaveFailedEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_FAILED).build());
		}
	}

	/**
	 * Sends Saved Collage when the saved image is opened in a gallery.
	 */
	public static void sendSavedCollageOpenInGalleryEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_OPEN_IN_GALLERY).build());
		}
	}

	/**
	 * Sends Saved Collage with the Edit action and no label.
	 */
	public static void sendSavedCollageEditEvent(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_EDIT).build());
		}
	}

	public static void sendSavedCollageOpenInEditorEvent(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			
		}
		// The hit carries category and action only.
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_OPEN_IN_EDITOR).build());
		}
	}

	/**
	 * Sends the share event labelled with the package name of the share target.
	 */
	public static void sendSavedCollageShareEvent(Context context, String packageName) {

		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		// TextUtils.isEmpty is true for both null and "", so either case is reported with the
		// label "UnKnown".
		if (TextUtils.isEmpty(packageName)) {
			packageName = "UnKnown";
		}
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_SHARE).setLabel(packageName).build());
		}
	}

	/**
	 * Sends Saved Collage when a new collage is started from the saved screen.
	 */
	public static void sendSavedCollageMakeNewTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_MAKE_NEW_TAPPED).build());
		}
	}

	/**
	 * FeedBackShareUtils.sendFeedback calls this before it starts the email intent.
	 */
	public static void sendSavedCollageFeedbackTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_FEEDBACK).build());
		}
	}

	/**
	 * FeedBackShareUtils.tellAFriend calls this before it starts the share intent.
	 */
	public static void sendSavedCollageTellAFriendTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_TELL_A_FRIEND).build());
		}
	}

	/**
	 * FeedBackShareUtils.rateUsOnPlayStore calls this before it tries either store address.
	 */
	public static void sendSavedCollageRateUsOnPlaystoreTapped(Context context) {
		SyreRoApplication application = (SyreRoApplication) context.getApplicationContext();
		Tracker gaTracker = application.getTracker();
		if (gaTracker != null) {
			gaTracker.send(new HitBuilders.EventBuilder().setCategory(Category.SAVED_COLLAGE)
					.setAction(Events.EVENT_NAME_SAVED_COLLAGE_RATE_US_PLAYSTORE).build());
		}
	}
}
