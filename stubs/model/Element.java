package model;

/** Stand-in for the element type whose null check the merged code keeps. */
public class Element {
}
