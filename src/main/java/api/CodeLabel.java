/*
 * Pairs an integer code with an optional name. hasName treats a null name and an empty name alike
 * as absent, and isValid accepts only the codes 200, 201, 202 and 204.
 */
package api;

import org.jetbrains.annotations.Nullable;

public final class CodeLabel {
   public final int code;
   public final @Nullable String name;

   public CodeLabel(int code, @Nullable String name) {
      this.code = code;
      this.name = name;
   }

   public final @Nullable String getName() {
      return name;
   }

   public final boolean hasName() {
      if (name == null || name.length() == 0) {
         return false;
      }
      return true;
   }

   public final boolean isValid() {
      if (code != 200 && code != 201 && code != 202 && code != 204) {
         return false;
      }
      return true;
   }
}
