/*
 * Stand-in for the skeleton-screen library: while shown, the RecyclerView displays `count` copies of a
 * placeholder row layout tinted with the given colour; hide() puts the real adapter back.
 */
package com.ethanhua.skeleton;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps the list's adapter for a placeholder one on show and restores the given adapter on hide,
 * with no animation.
 */
public class Skeleton {
    private Skeleton() {
    }

    public static Builder bind(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private int count = 10;
        private int colorRes;
        private int layoutRes;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public SkeletonScreen show() {
            SkeletonScreen screen = new SkeletonScreen() {
                private final RecyclerView.Adapter placeholder = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View row = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                        if (colorRes != 0) {
                            // The real library uses this colour for an animated shimmer; here it
                            // only gives each placeholder row a flat background.
                            row.setBackgroundColor(ContextCompat.getColor(parent.getContext(), colorRes));
                        }
                        return new RecyclerView.ViewHolder(row) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getItemCount() {
                        return count;
                    }
                };

                @Override
                public void show() {
                    recyclerView.setAdapter(placeholder);
                }

                @Override
                public void hide() {
                    recyclerView.setAdapter(actualAdapter);
                }
            };
            screen.show();
            return screen;
        }
    }
}
