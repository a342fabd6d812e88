/*
 * Builds a tree of drawable and path contents from a group model and renders it. The constructor
 * turns each model item into a content object, hands contents that precede a merge path to that
 * merge path, and keeps an optional animated transform. Drawing, bounds and path queries walk the
 * children from last to first, combining the parent matrix with the group transform. One matrix,
 * path and bounds buffer are shared by getPath, draw, getBounds and getTransformMatrix. The
 * returned Path, and the identity Matrix given when there is no transform, are overwritten by the
 * next such call.
 */
package com.dorrevik.widget.lottie;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ContentGroup implements DrawableContent, PathContent, KeyframeAnimation.AnimationListener {
    private static final String logTag = "z";

    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final String name;
    private final List<Content> contents = new ArrayList<>();
    private final LottieDrawable lottieDrawable;
    /**
     * Built lazily by getPathContents. contents is only changed in the constructor, so this cache
     * never needs clearing.
     */
    private List<PathContent> pathContentsCache;
    /**
     * Stays null unless the group's last item is a TransformHolder; every matrix method then uses
     * identity or the parent matrix alone.
     */
    private AnimatableTransform transform;

    ContentGroup(LottieDrawable lottieDrawable, LottieComposition composition, GroupModel groupModel) {
        this.name = groupModel.getName();
        this.lottieDrawable = lottieDrawable;

        List<Object> groupItems = groupModel.getItems();

        // An empty group has no transform and no contents, so it draws nothing and adds nothing to
        // paths or bounds.
        if (groupItems.isEmpty()) {
            return;
        }

        // The transform, if any, is the last item of the group.
        Object lastItem = groupItems.get(groupItems.size() - 1);
        if (lastItem instanceof TransformHolder) {
            this.transform = ((TransformHolder) lastItem).createTransform();
            transform.addAnimationsTo(composition);
            // Registering as listener makes each transform animation step call invalidate, which
            // redraws the whole drawable.
            transform.addListener(this);
        }

        // Items matching none of the listed model types add no content.
        for (int i = 0; i < groupItems.size(); i++) {
            Object item = groupItems.get(i);
            if (item instanceof RectangleModel) {
                contents.add(new RectangleContent(lottieDrawable, composition, (RectangleModel) item));
            } else if (item instanceof EllipseModel) {
                contents.add(new EllipseContent(lottieDrawable, composition, (EllipseModel) item));
            } else if (item instanceof PolystarModel) {
                contents.add(new PolystarContent(lottieDrawable, composition, (PolystarModel) item));
            } else if (item instanceof FillModel) {
                contents.add(new FillContent(lottieDrawable, composition, (FillModel) item));
            } else if (item instanceof GroupModel) {
                contents.add(new ContentGroup(lottieDrawable, composition, (GroupModel) item));
            } else if (item instanceof ShapeModel) {
                contents.add(new ShapeContent(lottieDrawable, composition, (ShapeModel) item));
            } else if (item instanceof StrokeModel) {
                contents.add(new StrokeContent(lottieDrawable, composition, (StrokeModel) item));
            } else if (item instanceof TrimPathModel) {
                contents.add(new TrimPathContent(lottieDrawable, composition, (TrimPathModel) item));
            } else if (item instanceof RepeaterModel) {
                contents.add(new RepeaterContent(lottieDrawable, composition, (RepeaterModel) item));
            } else if (item instanceof RoundedCornersModel) {
                contents.add(new RoundedCornersContent(composition, (RoundedCornersModel) item));
            } else if (item instanceof MergePathsModel) {
                // With merge paths disabled, the item is dropped after the warning. The contents
                // it would have combined then stay in this group and draw on their own.
                if (lottieDrawable.isMergePathsEnabled()) {
                    contents.add(new MergePathsContent((MergePathsModel) item));
                } else {
                    Log.w(logTag, "Animation contains merge paths but they are disabled.");
                }
            }
        }

        // Contents before a merge path are handed to it and removed from this group.
        List<Content> toRemove = new ArrayList<>();
        MergePathsContent currentMergePath = null;
        // Scanning backwards, each content goes to the nearest merge path after it; reaching a
        // merge path switches the target, and no merge path is handed to another. Example: [A, B,
        // M1, C, M2] gives C to M2 and B, A to M1, leaving [M1, M2].
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof MergePathsContent) {
                currentMergePath = (MergePathsContent) content;
            }

            if (currentMergePath != null && content != currentMergePath) {
                currentMergePath.addContent(content);
                toRemove.add(content);
            }
        }

        Iterator<Content> iterator = contents.iterator();
        while (iterator.hasNext()) {
            if (toRemove.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void invalidate() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void applyColorFilter(String layerKeyName, String target, ColorFilter colorFilter) {
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);

            if (!(content instanceof DrawableContent)) {
                continue;
            }

            DrawableContent drawableContent = (DrawableContent) content;
            // If the target hasn't been set or this content is the target, filter it.
            if (target == null || target.equals(content.getName())) {
                // After a match, null is passed down so everything inside the matched content is
                // filtered. Otherwise each child keeps searching with the same target.
                drawableContent.applyColorFilter(layerKeyName, null, colorFilter);
            } else {
                drawableContent.applyColorFilter(layerKeyName, target, colorFilter);
            }
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        List<Content> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);

        // Children are visited from last to first, the order draw uses. Each child gets the
        // parent's preceding contents plus the siblings after it as "before", and the siblings
        // before it as "after". For [A, B, C]: C gets (before, [A, B]), B gets (before + [C], [A])
        // and A gets (before + [C, B], []).
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    /**
     * Nested ContentGroups count too, since they are PathContents themselves; order follows
     * contents.
     */
    List<PathContent> getPathContents() {
        if (pathContentsCache == null) {
            pathContentsCache = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content instanceof PathContent) {
                    pathContentsCache.add((PathContent) content);
                }
            }
        }
        return pathContentsCache;
    }

    Matrix getTransformMatrix() {
        // With a transform, its own matrix object is returned. Otherwise the shared matrix is
        // reset to identity, and getPath, draw or getBounds will later overwrite it.
        if (transform != null) {
            return transform.getMatrix();
        }
        matrix.reset();
        return matrix;
    }

    @Override
    public Path getPath() {
        // Only this group's transform is applied to the child paths; no parent matrix is involved.
        // The same Path object is reset and returned on every call.
        matrix.reset();
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();

        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof PathContent) {
                path.addPath(((PathContent) content).getPath(), matrix);
            }
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
            // Opacity is a 0-100 percentage scaling the 0-255 alpha, and the /255f and *255 cancel
            // out. Opacity 50 with parentAlpha 200 gives about 100, and the int cast truncates any
            // fraction.
            parentAlpha = (int) ((((((Integer) transform.getOpacity().getValue()) / 100f) * parentAlpha) / 255f) * 255);
        }

        // Drawing last to first means lower-indexed contents are painted on top.
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).draw(canvas, matrix, parentAlpha);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }

        bounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).getBounds(bounds, matrix);
                // An empty outBounds (zero width or height) is replaced by the first child's
                // bounds rather than unioned, so a cleared rectangle at the origin does not
                // stretch the result toward (0, 0). A non-empty outBounds passed in is kept in the
                // union.
                if (outBounds.isEmpty()) {
                    outBounds.set(bounds);
                } else {
                    outBounds.set(
                            Math.min(outBounds.left, bounds.left),
                            Math.min(outBounds.top, bounds.top),
                            Math.max(outBounds.right, bounds.right),
                            Math.max(outBounds.bottom, bounds.bottom)
                    );
                }
            }
        }
    }
}
