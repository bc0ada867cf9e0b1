/*
 * Pairs a MIME type string with a raw image byte array as one value object, with equality, hashing
 * and a printable form.
 */
package app.imagesaver;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ImageData {
   public final byte[] bytes;
   public final String mime;

   public ImageData(String mime, byte[] bytes) {
      this.bytes = bytes;
      this.mime = mime;
   }

   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof app.imagesaver.ImageData)) {
         return false;
      } else {
         app.imagesaver.ImageData that = (app.imagesaver.ImageData)other;
         byte[] ownBytes = this.bytes;
         byte[] otherBytes = that.bytes;
         if(!Intrinsics.areEqual(ownBytes, otherBytes)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.mime, that.mime);
         }
      }
   }

   public final int hashCode() {
      // Combines the mime hash with the content hash of the bytes times 31. For an empty array,
      // Arrays.hashCode gives 1, so the result is mime.hashCode() + 31.
      return this.mime.hashCode() + Arrays.hashCode(this.bytes) * 31;
   }

   public final String toString() {
      // Arrays.toString prints every byte as a signed decimal, so the text grows with the image
      // size.
      String text = "ImageData(bytes=" + Arrays.toString(this.bytes) + ", mime=" + this.mime + ")";
      return text;
   }
}
