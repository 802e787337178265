/*
 * Loads an image into a Fresco SimpleDraweeView through a fluent builder. `of` or `create` wraps
 * the view and keeps its hierarchy. The setters record a source, either a string or a Uri, and an
 * optional resize target, but rounding and placeholder are applied to the hierarchy at once.
 * `load` must be called last: with resize options it builds a pipeline controller around an
 * ImageRequest, otherwise it passes the source straight to setImageURI.
 */
package com.zaltatro.common.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.common.util.CdnUrl;

public class DraweeLoader {

    public static DraweeImageBuilder of(SimpleDraweeView imageView) {
        return DraweeImageBuilder.create(imageView);
    }

    public static class DraweeImageBuilder {

        private SimpleDraweeView draweeView;
        private GenericDraweeHierarchy hierarchy;
        /**
         * Holds either a String or a Uri, whichever setter ran last, or null if neither was
         * called.
         */
        private Object imageSource;
        private ResizeOptions resizeOptions;
        private ImageRequestBuilder requestBuilder;
        private PipelineDraweeControllerBuilder controllerBuilder;

        protected DraweeImageBuilder(SimpleDraweeView imageView) {
            this.draweeView = imageView;
            this.hierarchy = this.draweeView.getHierarchy();
        }

        public static DraweeImageBuilder create(SimpleDraweeView imageView) {
            return new DraweeImageBuilder(imageView);
        }

        public DraweeImageBuilder setUrl(String url) {
            this.imageSource = url;
            // The check runs on the CDN-resolved form of the URL, but the unresolved url is what
            // gets stored; a match replaces the source with an empty string.
            if (CdnUrl.resolveUrl(url).endsWith("fxusercmdavata/system.gif")) {
                this.imageSource = "";
            }
            return this;
        }

        public DraweeImageBuilder setUri(Uri uri) {
            this.imageSource = uri;
            return this;
        }

        public DraweeImageBuilder setResize(int width, int height) {
            resizeOptions = new ResizeOptions(width, height);
            return this;
        }

        /**
         * Applied to the view's hierarchy immediately rather than in load, so it takes effect even
         * if load is never called.
         */
        public DraweeImageBuilder setRoundingParams(RoundingParams params) {
            hierarchy.setRoundingParams(params);
            return this;
        }

        public DraweeImageBuilder setPlaceholder(int placeholder) {
            hierarchy.setPlaceholderImage(placeholder);
            return this;
        }

        @SuppressWarnings("unchecked")
        public void load() {
            // With resize options set, a string source is first parsed into a Uri, because
            // ImageRequestBuilder takes a Uri.
            if (resizeOptions != null) {
                controllerBuilder = Fresco.newDraweeControllerBuilder();
                if (imageSource instanceof String) {
                    imageSource = Uri.parse((String) imageSource);
                }
                requestBuilder = ImageRequestBuilder.newBuilderWithSource((Uri) imageSource);
                requestBuilder.setResizeOptions(resizeOptions);
                controllerBuilder.setImageRequest(requestBuilder.build());
                // Handing over the view's current controller lets the builder reuse it instead of
                // creating a new one.
                controllerBuilder.setOldController(this.draweeView.getController());
                draweeView.setController(controllerBuilder.build());
            } else {
                // Without resize options, a Uri uses the overload that also takes the view's
                // context; a null source is not a Uri, so it goes through the String overload.
                if (imageSource instanceof Uri) {
                    this.draweeView.setImageURI((Uri) imageSource, this.draweeView.getContext());
                } else {
                    this.draweeView.setImageURI((String) imageSource);
                }
            }
        }

    }

}
