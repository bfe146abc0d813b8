/*
 * Declares an empty package-private class with no members.
 */
package ist.palcom.services;

class RespiratorService$1 {}
