/*
 * Move notation styles, held by each Generator in notationType.
 */
package com.veldavia.corners;

public enum NotationType
{
    Russian, Brazilian, Checkers
}
