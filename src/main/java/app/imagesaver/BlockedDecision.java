/*
 * Represents a UrlDecision that refuses a navigation and carries the reason text. Its equality,
 * hash and string form depend only on that reason.
 */
package app.imagesaver;

import kotlin.jvm.internal.Intrinsics;

public final class BlockedDecision implements UrlDecision {
   public final String reason;

   public BlockedDecision(String reason) {
      // A null reason throws here, which lets hashCode call reason.hashCode() without its own null
      // check.
      Intrinsics.checkNotNullParameter(reason, "reason");
      this.reason = reason;
   }

   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof app.imagesaver.BlockedDecision)) {
         return false;
      } else {
         app.imagesaver.BlockedDecision that = (app.imagesaver.BlockedDecision)other;
         return Intrinsics.areEqual(this.reason, that.reason);
      }
   }

   public final int hashCode() {
      return this.reason.hashCode();
   }

   /**
    * The printed form begins with "Block(", not with the class name.
    */
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Block(reason=");
      builder.append(this.reason);
      builder.append(')');
      return builder.toString();
   }
}
