/*
 * Holds a list of field names and an encoder string, and hashCode combines both through
 * Objects.hash.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.List;
import java.util.Objects;

public class Highlight {

  private List<String> fields;
  private String encoder;

  @Override
  public int hashCode() {
    return Objects.hash(
            encoder == null ? 0 : encoder,
            fields == null ? 0 : fields
    );
  }
}
