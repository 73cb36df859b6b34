/*
 * Groups thin static wrappers around platform calls that need API 31: rounded display corners read
 * from window insets, ContentInfo builder creation and its setters, and blur RenderEffects applied
 * to RenderNodes. The class-level RequiresApi means callers must check the SDK level before
 * calling any method here. The DoNotInline markers keep these bodies from being inlined into
 * callers, so the API 31 references stay inside this class.
 */
package unnamed;

import android.content.ClipData;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

@RequiresApi(api = 31)
public abstract class ApiHelper {
  @DoNotInline
  public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets){
    // getRoundedCorner returns null when the display has no rounded corner at that position, so
    // callers must handle a null result.
    return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);

  }

  @DoNotInline
  public static void setContentFlags(ContentInfo.Builder builder,int flags){
    builder.setFlags(flags);
  }

  @DoNotInline
  public static void setContentLinkUri(ContentInfo.Builder builder,Uri linkUri){
    builder.setLinkUri(linkUri);
  }

  @DoNotInline
  public static void setContentExtras(ContentInfo.Builder builder,Bundle extras){
    builder.setExtras(extras);
  }

  @RequiresApi(api = 31)
  public static ContentInfo.Builder newContentInfoBuilder(ClipData clip,int source){
    return new ContentInfo.Builder(clip,source);

  }

  @DoNotInline
  public static RoundedCorner getTopRightCorner(WindowInsets windowInsets){
    return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
  }

  @RequiresApi(api = 31)
  @DoNotInline
  public static RenderEffect createBlurEffect(
          float radiusX,float radiusY,
          RenderEffect inputEffect){
    return RenderEffect.createBlurEffect(radiusX,radiusY,inputEffect, Shader.TileMode.CLAMP);
  }

  @RequiresApi(api = 31)
  @DoNotInline
  public static void applyRenderEffect(
          RenderNode node,
          RenderEffect effect
  ){
    node.setRenderEffect(effect);
  }
}
