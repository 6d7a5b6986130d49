/*
 * Overrides every RequestOptions builder method so it returns GlideOptions, which lets callers
 * chain calls without casting back to the subclass. Each override only delegates to super and
 * casts the result. None adds state, so the stored options and their effects are those of
 * RequestOptions. The cast holds because the Glide base methods return this instance or a clone of
 * it, and Object.clone keeps the runtime class.
 */
package meta.uemapp.gfga;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} subclass we use with the generated Glide API extensions.
 */
@SuppressWarnings("checkstyle:all")
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * The annotation limits the value to 0..1, and the base class rejects values outside that range.
   * For example, 0.5 loads the image at half the target size.
   */
  @Override
  public GlideOptions sizeMultiplier(@FloatRange(
      from = 0,
      to = 1
  ) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  /**
   * When true, the load fails instead of fetching from the source if the resource is in neither
   * memory nor disk cache.
   */
  @Override
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  public GlideOptions diskCacheStrategy(@NonNull  DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideOptions priority(@NonNull  Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public GlideOptions placeholder(@Nullable  Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  /**
   * The Drawable and resource-id overloads are alternatives, and setting one clears the other in
   * the base class.
   */
  @Override
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  /**
   * Fallback is shown when the model is null, while error is shown when a load fails.
   */
  @Override
  public GlideOptions fallback(@Nullable  Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  public GlideOptions fallback(@DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @Override
  public GlideOptions error(@Nullable  Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  public GlideOptions theme(@Nullable  Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  public GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  /**
   * Shorthand for override(size, size): a size of 200 asks for a 200 by 200 target.
   */
  @Override
  public GlideOptions override(int size) {
    return (GlideOptions) super.override(size);
  }

  @Override
  public GlideOptions signature(@NonNull  Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  /**
   * The timeout is in milliseconds and applies to fetching the source.
   */
  @Override
  public GlideOptions timeout(int timeout) {
    return (GlideOptions) super.timeout(timeout);
  }

  @Override
  public <T> GlideOptions set(@NonNull  Option<T> option, @NonNull  T value) {
    return (GlideOptions) super.set(option, value);
  }

  /**
   * Optional variants skip resource types with no registered transformation, while the plain forms
   * throw for an unsupported type.
   */
  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  public GlideOptions transform(@NonNull  Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @SafeVarargs
  public final GlideOptions transform(@NonNull  Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transform(transformations);
  }

  /**
   * Deprecated as in the base class, it does the same as the varargs transform above.
   */
  @Override
  @Deprecated
  @SafeVarargs
  public final GlideOptions transforms(@NonNull  Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transforms(transformations);
  }

  @Override
  public <T> GlideOptions transform(@NonNull  Class<T> resourceClass,
      @NonNull  Transformation<T> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @Override
  public <T> GlideOptions optionalTransform(@NonNull  Class<T> resourceClass,
      @NonNull  Transformation<T> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  public GlideOptions optionalTransform(@NonNull  Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @Override
  public GlideOptions apply(@NonNull  BaseRequestOptions<?> o) {
    return (GlideOptions) super.apply(o);
  }

  /**
   * After lock, a mutating call throws IllegalStateException unless autoClone was set. With
   * autoClone, the change is applied to a copy and the copy is returned.
   */
  @Override
  public GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  @Override
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  /**
   * The copy comes back unlocked and with auto-clone off, so it can be changed freely.
   */
  @Override
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  public GlideOptions decode(@NonNull  Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  public GlideOptions encodeFormat(@NonNull  Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  /**
   * The annotation limits quality to 0..100, where 90 suits a JPEG encode.
   */
  @Override
  public GlideOptions encodeQuality(@IntRange(
      from = 0,
      to = 100
  ) int quality) {
    return (GlideOptions) super.encodeQuality(quality);
  }

  /**
   * The time is in microseconds, so 1000000 selects the video frame at one second.
   */
  @Override
  public GlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
    return (GlideOptions) super.frame(frameTimeMicros);
  }

  @Override
  public GlideOptions format(@NonNull  DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @Override
  public GlideOptions disallowHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  /**
   * The strategy decides how a source larger than the target is scaled down while it is decoded.
   */
  @Override
  public GlideOptions downsample(@NonNull  DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }
}
