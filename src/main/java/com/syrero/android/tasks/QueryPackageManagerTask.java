package com.syrero.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class QueryPackageManagerTask extends AsyncTask<Context, Void, List<ResolveInfo>>{

    /**
     * Position in this list is the rank in edit mode; index 0 comes first.
     */
    private static final ArrayList<String> PRIORITY_PACKAGES_EDITORS_LIST = new ArrayList<>();
    static {
        PRIORITY_PACKAGES_EDITORS_LIST.add("com.google.android.apps.photos");
        PRIORITY_PACKAGES_EDITORS_LIST.add("com.niksoftware.snapseed");
        PRIORITY_PACKAGES_EDITORS_LIST.add("com.pixlr.express");
        PRIORITY_PACKAGES_EDITORS_LIST.add("com.aviary.android.feather");
        PRIORITY_PACKAGES_EDITORS_LIST.add("pixlr.OMatic");
        PRIORITY_PACKAGES_EDITORS_LIST.add("com.adobe.psmobile");
    }

    /**
     * Position in this list is the rank in share mode.
     */
    private static final ArrayList<String> PRIORITY_PACKAGES_SHARE_LIST = new ArrayList<>();
    static {
        PRIORITY_PACKAGES_SHARE_LIST.add("com.instagram.android");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.facebook.katana");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.twitter.android");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.whatsapp");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.google.android.apps.plus");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.tumblr");
        PRIORITY_PACKAGES_SHARE_LIST.add("com.yahoo.mobile.client.android.flickr");
    }

    public static final int MODE_EDIT = 0;
    public static final int MODE_SHARE = 1;

    /**
     * doInBackground treats any value other than MODE_SHARE as edit, while pruneList uses the edit
     * ranking only for MODE_EDIT.
     */
    private int mMode;
    public QueryPackageManagerTask(int mode) {
        mMode = mode;
    }

    @Override
    protected List<ResolveInfo> doInBackground(Context... params) {
        // Only the first Context passed to execute is used.
        Context context = params[0];
        Intent intent = new Intent();
        if (mMode == MODE_SHARE){
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
        }else{
            intent.setAction(android.content.Intent.ACTION_EDIT);
            intent.setType("image/*");
        }
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intent, 0);
        // When no activity handles the edit or share intent, gallery apps are queried instead, and
        // that list is then sorted the same way.
        if(pkgAppsList.size() == 0){
            Intent gallery = new Intent(Intent.ACTION_MAIN);
            gallery.addCategory(Intent.CATEGORY_APP_GALLERY);
            pkgAppsList = context.getPackageManager().queryIntentActivities(gallery, 0);
        }
        return pruneList(pkgAppsList);
    }

    private List<ResolveInfo> pruneList(List<ResolveInfo> pkgAppsList){
        // The share ranking is the default and is replaced when the mode is MODE_EDIT; 10 is only
        // the initial capacity.
        PriorityQueue<ResolveInfo> priorityQueue = new PriorityQueue<>(10, getComparator(PRIORITY_PACKAGES_SHARE_LIST));
        if (mMode == MODE_EDIT){
            priorityQueue = new PriorityQueue<>(10, getComparator(PRIORITY_PACKAGES_EDITORS_LIST));
        }
        for(ResolveInfo info: pkgAppsList){
            priorityQueue.offer(info);
        }
        List<ResolveInfo> newList = new ArrayList<>();
        // The queue is drained with poll because iterating a PriorityQueue does not give sorted
        // order. Entries with equal rank, such as all unlisted packages, come out in no defined
        // order.
        while(!priorityQueue.isEmpty()){
            newList.add(priorityQueue.poll());
        }
        return newList;
    }

    private Comparator getComparator(final ArrayList<String> priorityList) {
        return new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhsInfo, ResolveInfo rhsInfo) {
                // indexOf returns -1 for an unlisted package, so it is mapped below to the worst
                // rank.
                int lhs = priorityList.indexOf(lhsInfo.activityInfo.packageName);
                int rhs = priorityList.indexOf(rhsInfo.activityInfo.packageName);

                // Example: photos (0) against snapseed (1) returns -1, so photos goes first; an
                // unlisted app (MAX_VALUE) against pixlr (2) returns 1.
                if(lhs == -1) lhs = Integer.MAX_VALUE;
                if(rhs == -1) rhs = Integer.MAX_VALUE;

                // Compares explicitly instead of subtracting, because lhs - rhs could overflow
                // when one side is Integer.MAX_VALUE.
                return lhs < rhs ? -1 : (lhs > rhs ? 1 : 0);
            }
        };
    }
}
