/*
 * Base Fragment that adds two hooks, onLazyStop and onLazyDestroy, which subclasses override to
 * release listeners and handlers. onStop calls onLazyStop at most once between starts, and
 * onDestroy calls onLazyDestroy at most once per instance. Both hooks run after the framework's
 * own super call. Other overrides mostly pass straight to Fragment, and onCreateView returns null,
 * so a subclass without its own has no view.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    /**
     * Both flags start false; onStart resets lazyStopped, but nothing resets lazyDestroyed.
     */
    public boolean lazyStopped, lazyDestroyed;

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        lazyStopped = false;
    }

    public void onStop() {
        super.onStop();
        // onLazyStop() runs once per stop, so it releases what each start took
        if (!lazyStopped) {
            lazyStopped = true;
            onLazyStop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onLazyDestroy() runs only once per fragment
        if (!lazyDestroyed) {
            lazyDestroyed = true;
            onLazyDestroy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {

    }

    /**
     * Empty by default, so subclasses with nothing to release need not override it.
     */
    public void onLazyDestroy() {

    }

    public void onLazyStop() {

    }
}
