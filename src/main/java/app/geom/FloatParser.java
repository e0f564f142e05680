/*
 * Parses a decimal number from a char range into a fixed-point int scaled by 256. The number may
 * have a sign, a fraction and an exponent. Up to nine significant digits build an int mantissa. A
 * decimal exponent adjustment counts the integer digits dropped and the fraction digits kept, and
 * the explicit exponent, capped at three digits, is added to it. The mantissa is shifted to 16.16,
 * scaled by a clamped power of ten, then divided by 256. Malformed text sets the static error
 * field to 1. Each call first clears it, so callers must read it before the next call.
 */
package app.geom;

/**
 * layoutText also uses code as a char-code lookup key.
 */
public final class FloatParser {
  public int code;
  /**
   * Static and so shared by every caller: cleared at the start of each parseFloat and set to 1 on
   * a bad first char, a bad char after a sign or exponent marker, or an exponent with no digits
   * before it.
   */
  public static int error;
  /**
   * Indexed by an exponent already clamped to 0..10. The last slot holds Integer.MAX_VALUE in
   * place of ten to the tenth.
   */
  private static final int[] powersOfTen = {
      1,
      10,
      100,
      1000,
      10000,
      100000,
      1000000,
      10000000,
      100000000,
      1000000000,
      Integer.MAX_VALUE
  };

  public FloatParser(int code) {
    this.code = code;
  }

  /**
   * Returns the value times 256, so "1.5" gives 384 and "-2" gives -512. Parsing stops at the
   * first char that does not fit, and anything after it is ignored.
   */
  public static final int parseFloat(char[] chars, int start, int limit) {
    int end = limit;
    int idx = start;
    FloatParser.error = 0;

    int mantissa = 0;
    int digitCount = 0;
    int sign = 1;
    boolean hasDigit = false;
    int exp = 0;
    int expDigits = 0;
    int expAdjust = 0;

    int expSign = 1;

    // The first char is read with no check against limit, so the range must hold at least one
    // char.
    int ch = chars[idx++];
    switch (ch) {
      // A minus records sign 0 and falls into the plus case, which consumes the next char.
      case 45:
        sign = 0;

      case 43:
        if (idx == end) {
          ch = -1;
        } else {
          ch = chars[idx++];
        }
        break;
      default:
        break;
    }

    int result;
    parsed: {
      integerPart: {
        firstDigit: switch (ch) {
          case 46:
            break integerPart;

          // Leading zeros are skipped. A dot or exponent marker after them goes to the later
          // parts, and a nonzero digit starts the mantissa.
          case 48:
            hasDigit = true;
            while (true) {
              if (idx == end) {
                ch = -1;
              } else {
                ch = chars[idx++];
              }
              switch (ch) {
                case 46:
                case 69:
                case 101:
                  break integerPart;

                case 48:
                  continue;

                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                  break firstDigit;

                // Any other char after the zeros ends parsing with 0 and no error, so "0" or "00x"
                // yields 0.
                default:
                  result = 0;
                  break parsed;
              }
            }

          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 56:
          case 57:
            break;

          // A first char that is neither a digit nor a dot is an error, for example "x1".
          default:
            FloatParser.error = 1;
            result = 0;
            break parsed;
        }
        hasDigit = true;
        while (true) {
          // Only nine digits fit the int mantissa. Each later integer digit raises expAdjust
          // instead, so "1234567890" keeps 123456789 with expAdjust 1.
          if (digitCount < 9) {
            digitCount++;
            mantissa = mantissa * 10 + (ch - 48);
          } else {
            expAdjust++;
          }
          ch = idx == end ? -1 : chars[idx++];
          switch (ch) {
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
              continue;

            default:
              break;
          }
          break;
        }
      }

      fractionPart: {
        if (ch == 46) {
          ch = idx == end ? -1 : chars[idx++];
          fractionStart: switch (ch) {
            case 48:
              // With no integer digits, zeros after the dot are skipped, and each one lowers
              // expAdjust. For ".05" this gives expAdjust -1 before the 5 is added.
              if (digitCount == 0) {
                while (true) {
                  ch = idx == end ? -1 : chars[idx++];
                  expAdjust--;
                  switch (ch) {
                    case 48:
                      continue;

                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                      break fractionStart;

                    default:
                      // Only zeros after the dot, as in ".0", return 0; after "0." the integer
                      // zero counts as a digit, so parsing goes on to the end.
                      if (!hasDigit) {
                        result = 0;
                        break parsed;
                      }
                      break fractionPart;
                  }
                }
              }
              break;

            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
              break;

            case 69:
            case 101:
              // An exponent right after a bare dot, as in ".e5", is an error with
              // Integer.MIN_VALUE.
              if (!hasDigit) {
                FloatParser.error = 1;
                result = Integer.MIN_VALUE;
                break parsed;
              }
              break fractionPart;

            default:
              break fractionPart;
          }
          while (true) {
            // Each kept fraction digit lowers expAdjust by one. Digits past the ninth are read but
            // dropped, and they change neither the mantissa nor the scale.
            if (digitCount < 9) {
              digitCount++;
              mantissa = mantissa * 10 + (ch - 48);
              expAdjust--;
            }
            ch = idx == end ? -1 : chars[idx++];
            switch (ch) {
              case 48:
              case 49:
              case 50:
              case 51:
              case 52:
              case 53:
              case 54:
              case 55:
              case 56:
              case 57:
                continue;

              default:
                break;
            }
            break;
          }
        }
      }

      exponentPart: switch (ch) {
        case 69:
        case 101: {
          int expCh = idx == end ? -1 : chars[idx++];
          switch (expCh) {
            // A minus records expSign 0 and falls into the plus case, which requires a digit after
            // the sign.
            case 45:
              expSign = 0;

            case 43:
              expCh = idx == end ? -1 : chars[idx++];
              switch (expCh) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                  break;

                default:
                  FloatParser.error = 1;
                  result = Integer.MIN_VALUE;
                  break parsed;
              }
              break;

            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
              break;
            default:
              FloatParser.error = 1;
              result = 0;
              break parsed;
          }
          // Leading exponent zeros are skipped. If only zeros follow, the explicit exponent stays
          // 0.
          exponentStart: switch (expCh) {
            case 48:
              while (true) {
                expCh = idx == end ? -1 : chars[idx++];
                switch (expCh) {
                  case 48:
                    continue;

                  case 49:
                  case 50:
                  case 51:
                  case 52:
                  case 53:
                  case 54:
                  case 55:
                  case 56:
                  case 57:
                    break exponentStart;

                  default:
                    break exponentPart;
                }
              }
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
              break;

            default:
              break exponentPart;
          }
          while (true) {
            // Only the first three exponent digits count, so "1e0005" reads as exponent 0.
            if (expDigits < 3) {
              expDigits++;
              exp = exp * 10 + (expCh - 48);
            }
            expCh = idx == end ? -1 : chars[idx++];
            switch (expCh) {
              case 48:
              case 49:
              case 50:
              case 51:
              case 52:
              case 53:
              case 54:
              case 55:
              case 56:
              case 57:
                continue;

              default:
                break exponentPart;
            }
          }
        }

        default:
          break;
      }

      if (expSign == 0) {
        exp = -exp;
      }
      // The net exponent combines the explicit exponent with the digit adjustment. For "1.5" that
      // is 0 + -1 = -1 with mantissa 15.
      exp += expAdjust;
      if (sign == 0) {
        mantissa = -mantissa;
      }
      // The mantissa is moved to 16.16 fixed point, so 15 becomes 983040.
      long a = mantissa;
      a <<= 16L;

      // A zero mantissa or a net exponent below -125 gives 0. Exponents above 128 saturate to
      // MAX_VALUE or MIN_VALUE by sign.
      if (exp >= -125 && mantissa != 0) {
        if (exp > 128) {
          result = (mantissa > 0) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        } else if (exp == 0) {
          result = (int) a;
        } else {
          // A positive value of at least 67108864, which means a mantissa of 1024 or more, gains
          // one extra unit before scaling.
          if (a >= 67108864L) {
            a++;
          }
          // Exponents beyond 10 are clamped, so the factor comes from powersOfTen[0..10].
          if (exp > 0) {
            if (exp > 10) {
              exp = 10;
            }
            result = (int) (a * powersOfTen[exp]);
          } else {
            exp = -exp;
            if (exp > 10) {
              exp = 10;
            }
            // For "1.5": 983040 / 10 = 98304, which is 1.5 in 16.16.
            result = (int) (a / powersOfTen[exp]);
          }
        }
      } else {
        result = 0;
      }
    }
    // Dividing by 256 leaves eight fractional bits, so 98304 returns 384.
    return result / 256;
  }
}
