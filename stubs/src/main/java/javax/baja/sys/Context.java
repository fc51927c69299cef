// Stand-in for the host: the context of a change or call.
package javax.baja.sys;

public interface Context
{
  Context NULL = new Context() { public String toString() { return "null"; } };
  Context decoding = new Context() { public String toString() { return "decoding"; } };
  Context copying = new Context() { public String toString() { return "copying"; } };
}
